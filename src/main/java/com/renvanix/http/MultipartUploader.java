/*
 * Builds and posts a multipart form request that uploads named local files together with seq,
 * api_key and user_id fields. The constructor takes the shared HttpClient from HttpExecutor and
 * the upload URL for the given kind from JsonHttpClient's server config. Callers add files by
 * name, call send, and then read the reply body through getResponse. If no URL or no files are
 * present, send throws in debug mode and otherwise returns false.
 */
package com.renvanix.http;

import android.text.TextUtils;

import com.renvanix.TransportSdk;
import com.renvanix.util.LogHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

/**
 * MultipartUploader sends files to the remote server as a multipart request.
 * The server's reply is available afterwards as a string.
 */
public class MultipartUploader {

    public static final String TAG = MultipartUploader.class.getSimpleName();

    //------------------------------------------------------------------------------------------------
    // Members
    //------------------------------------------------------------------------------------------------
    private HashMap<String, FileEntry> files;
    private String serverUrl;
    private long seq;
    private String apiKey;
    private String userId;
    private String kind;
    private String response;
    /**
     * Shared with HttpExecutor, so uploads use that client's connection manager and timeouts.
     */
    private HttpClient client;

    //------------------------------------------------------------------------------------------------
    // Construction
    //------------------------------------------------------------------------------------------------
    public MultipartUploader(String kind, long seq, String source, String userId) {
        this.serverUrl = null;
        this.kind = kind;
        this.seq = seq;
        // The source argument is sent as the api_key field.
        this.apiKey = source;
        this.userId = userId;
        this.files = new HashMap<String, FileEntry>();
        client = HttpExecutor.getInstance().getClient();
        serverUrl = JsonHttpClient.getInstance().getServerConfig().getBaseUrl(true, kind);
        if(TransportSdk.debugMode) LogHelper.info(TAG, "init: mServerUrl " + serverUrl + ", mKind=" + kind);
    }

    /**
     * Files are keyed by name, so adding the same name twice replaces the earlier path. The name
     * also selects the content type and type field in send.
     */
    public void addFile(String name, String path) {
        FileEntry file = new FileEntry(path);
        files.put(name, file);
    }

    public boolean send() {

        // assertion checks
        if (TransportSdk.debugMode) {
            if (serverUrl == null) {
                throw new NullPointerException(" [server url] is empty");
            }
            if (files.size() == 0) {
                throw new NullPointerException(" there are no files to send");
            }
        } else {
            if (serverUrl == null) {
                return false;
            }
            if (files.size() == 0) {
                return false;
            }
        }

        PostMethod postMethod = new PostMethod(serverUrl);
        postMethod.getParams().setContentCharset("UTF-8");
        postMethod.getParams().setHttpElementCharset("UTF-8");


        List<Part> parts = new ArrayList<Part>();
        // HashMap order is unspecified, so parts may appear in a different order than addFile was
        // called. Every file adds its own seq, api_key and user_id fields, so two files produce
        // two copies of each.
        for (String key : files.keySet()) {
            FileEntry entry = files.get(key);
            String contentType;
            // Only image, small_image and video get a specific content type and a type field. Any
            // other key is sent as application/octet-stream with no type field.
            if (key.equals("image")) {
                contentType = "image/jpeg";
                parts.add(new StringPart("type", String.valueOf(101)));
            } else if (key.equals("small_image")) {
                contentType = "image/jpeg";
                parts.add(new StringPart("type", String.valueOf(111)));
            } else if (key.equals("video")) {
                contentType = "video/mp4";
                parts.add(new StringPart("type", "2"));
            } else {
                contentType = "application/octet-stream";
            }
            parts.add(new StringPart("seq", String.valueOf(seq)));
            parts.add(new StringPart("api_key", apiKey));
            parts.add(new StringPart("user_id", userId));

            // A media part is added only when the path is non-empty and the file exists. Otherwise
            // the key still contributes its text fields.
            if (!TextUtils.isEmpty(entry.path)) {
                File f = new File(entry.path);
                if (f.exists()) {
                    try {
                        parts.add(new FilePart("media", f, contentType, null));
                        if (TransportSdk.debugMode) LogHelper.info(TAG, "send: added part, key=" + key
                                        + " contentType: " + contentType + ", file name=" + f.getName());
                    } catch (FileNotFoundException e) {
                        if (TransportSdk.debugMode) LogHelper.error(TAG, "send: UnsupportedEncodingException e=" + e.getMessage(), e);
                    }
                }
            }
        }

        postMethod.setRequestEntity(new MultipartRequestEntity(parts.toArray(new Part[0]), postMethod.getParams()));

        try {
            // Returns true whenever executeMethod and the body read complete, whatever the status
            // code. Any exception returns false and leaves response unchanged.
            final int responseCode = client.executeMethod(postMethod);

            response = postMethod.getResponseBodyAsString();
            if (TransportSdk.debugMode) LogHelper.info(TAG, "send: response=" + responseCode + " mResponse: " + response);

            return true;
        } catch (Exception e) {
            if (TransportSdk.debugMode) LogHelper.error(TAG, "send: Exception: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Null until a send reads a reply body; after a failed send it still holds the previous reply,
     * if there was one.
     */
    public String getResponse() {
        return response;
    }

    //------------------------------------------------------------------------------------------------
    // Types
    //------------------------------------------------------------------------------------------------

    /**
     * Path of a file to send to the server
     */
    private static class FileEntry {
        public final String path;

        public FileEntry(String p) {
            path = p;
        }
    }
}
