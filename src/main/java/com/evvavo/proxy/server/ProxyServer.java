/*
 * Sets up the local proxy: an S3 client whose credentials come from a Cognito identity pool,
 * optionally pointed at another endpoint, plus the cache root and a ServerThread that accepts
 * connections. Everything starts from the constructor, and setup errors go to the listener. stop
 * only interrupts that thread. Connections and the server thread use the Listener interface to
 * report binding, errors, cache use and progress back to the caller.
 */
package com.evvavo.proxy.server;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.s3.AmazonS3Client;
import com.evvavo.proxy.cache.CacheManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Local proxy server that serves S3 objects through a cache
 */
public class ProxyServer {
    private ServerThread serverThread;
    private int boundPort = -1;
    private CacheManager cacheManager;

    /**
     * Creates the S3 client and starts the server thread.
     *
     * @param port     The desired port; the next free port is used if it is taken.
     * @param poolId   Cognito identity pool id; the part before ':' is the region.
     * @param serverUrl Server that answers for Cognito identity and S3; empty for Amazon's own hosts.
     * @param cacheDir Root directory of the cache.
     */

    public ProxyServer(int port, String poolId, final String serverUrl, File cacheDir, Context context, Listener listener, boolean reportProgress) {

        // The region is the part of the pool id before the first colon, so "us-east-1:xyz" gives
        // "us-east-1"; the Cognito client itself uses anonymous credentials.
        String region = poolId.substring(0, poolId.indexOf(':'));
        AmazonCognitoIdentityClient identityClient = new AmazonCognitoIdentityClient(new AnonymousAWSCredentials(), new ClientConfiguration());
        identityClient.setRegion(Region.getRegion(Regions.fromName(region)));
        if (!serverUrl.isEmpty()) {
            identityClient.setEndpoint(serverUrl);
        }
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
            context, null, poolId, null, null, identityClient, null);
        // handleRequest calls setRegion on this shared client for every request, so this override
        // is what keeps serverUrl as the endpoint after each such call.
        AmazonS3Client s3Client = new AmazonS3Client(credentialsProvider) {
            @Override
            public void setRegion(Region region) {
                // Each request sets the region it names; a given endpoint stays in place of the region's own.
                super.setRegion(region);
                if (!serverUrl.isEmpty()) {
                    setEndpoint(serverUrl);
                }
            }
        };

        try {
            cacheManager = CacheManager.getInstance();
            // The cache root is set before the thread starts, so every connection finds it in
            // place.
            cacheManager.setRootDir(cacheDir);
            serverThread = new ServerThread(this, port, s3Client, listener, reportProgress);
            serverThread.setPriority(Thread.MAX_PRIORITY);
            serverThread.start();
        } catch (Exception e) {
            // Handle errors
            listener.onError(e);
        }
    }

    /**
     * Stops the server
     */
    public void stop() {
        // Because of the one-second accept timeout, the accept loop sees the interrupt within
        // about a second and then closes the server socket.
        serverThread.interrupt();
    }

    protected void setBoundPort(int boundPort) {
        this.boundPort = boundPort;
    }

    public boolean isCacheComplete() {
        // Returns whatever CacheManager.clearAll returns.
        return cacheManager.clearAll();
    }


    /**
     * Apart from errors raised in the constructor, callbacks run on the server thread or the
     * connection thread rather than on the caller's thread.
     */
    public interface Listener {
        void onError(Exception e);
        void onBound(int port);
        void onCacheHit();
        void onS3Fetch();
        void onUrl(String url);
        void onCacheStatus(int parts, ArrayList<Integer> tracks);
        void onProgress(long time, long size);
    }

}
