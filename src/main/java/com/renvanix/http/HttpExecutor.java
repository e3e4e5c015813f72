package com.renvanix.http;

import android.content.Context;

import com.renvanix.TransportSdk;
import com.renvanix.http.base.response.HttpResult;
import com.renvanix.http.error.JsonParseException;
import com.renvanix.http.error.ResponseParseException;
import com.renvanix.http.error.RetryableException;
import com.renvanix.util.LogHelper;
import com.renvanix.util.NetworkUtils;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;

/**
 * This service executes HTTP requests through a shared HTTP client.
 * Implemented as singleton to be able to execute every request from any location.
 */
public class HttpExecutor {

    /**
     * Shared singleton; the holder class creates it lazily and thread-safely on first use.
     */
    private static final String TAG = HttpExecutor.class.getSimpleName();

    private HttpClient client;

    //------------------------------------------------------------------------------------------------
    // Construction
    //------------------------------------------------------------------------------------------------
    /**
     * Private constructor
     */
    private HttpExecutor() {

        client = new HttpClient();
        client.setHttpConnectionManager(new MultiThreadedHttpConnectionManager());

        // timeouts in milliseconds
        client.getHttpConnectionManager().getParams().setConnectionTimeout(15000);
        client.getHttpConnectionManager().getParams().setSoTimeout(30000);
    }

    //------------------------------------------------------------------------------------------------
    // Instance provider (holder method)
    //------------------------------------------------------------------------------------------------

    /**
     * Get this executor instance
     * @return HttpExecutor instance
     */
    public static HttpExecutor getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final HttpExecutor INSTANCE = new HttpExecutor();
    }

    /**
     * Execute HTTP request
     *
     * @param request - HTTP request
     * @param context - Android context
     * @return Result object with the response code, the response body and the send timestamps.
     * @throws ResponseParseException on an HTTP or I/O failure
     * @throws RetryableException when the host cannot be resolved
     */
    public HttpResult execute(Context context, HttpMethod request) throws ResponseParseException, RetryableException {
        // With no network, this fails at once with JsonParseException instead of trying the
        // request.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            // no network available so there isn't reason to stay and do work
            throw new JsonParseException();
        }

        try {
            // The timestamps around the call are returned with the result so callers can tell how
            // long the round trip took.
            final long timestampBeforeSend = System.currentTimeMillis();
            final int responseCode = client.executeMethod(request);
            final long timestampAfterSend = System.currentTimeMillis();
            final String content = request.getResponseBodyAsString();
            return new HttpResult(responseCode, content, timestampBeforeSend, timestampAfterSend);
        } catch (HttpException e) {
            if(TransportSdk.debugMode) LogHelper.debug(TAG, "execHttpMethod failed, HttpException, e=" + e.getMessage());
            throw new ResponseParseException(e);
        } catch (UnknownHostException e) {
            if(TransportSdk.debugMode) LogHelper.debug(TAG, "execHttpMethod failed, UnknownHostException, e=" + e.getMessage());
            throw new RetryableException();
        } catch (IOException e) {
            if(TransportSdk.debugMode) LogHelper.debug(TAG, "execHttpMethod failed, IOException, e=" + e.getMessage());
            throw new ResponseParseException(e);
        } finally {
            // Runs on success and on every failure, so the connection always goes back to the
            // shared client.
            request.releaseConnection(); // releases the connection
        }
    }

    /**
     * Exposes the shared client so MultipartUploader uses the same connection setup and timeouts.
     */
    public HttpClient getClient() {
        return client;
    }
}
