/*
 * Sends an HttpMethod through the shared HttpExecutor with the SDK Context and wraps the reply in
 * a JsonHttpResult. The body is then read as a JSON object and passed to checkJsonResult. A body
 * that is not a JSON object only produces a debug warning, and the result is returned either way.
 */
package com.renvanix.http;

import android.content.Context;

import com.renvanix.TransportSdk;
import com.renvanix.http.base.response.JsonHttpResult;
import com.renvanix.http.error.ResponseParseException;
import com.renvanix.http.error.RetryableException;
import com.renvanix.util.LogHelper;

import org.apache.commons.httpclient.HttpMethod;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseHandler {
    private static final String  TAG = JsonResponseHandler.class.getSimpleName();

    private final Context                     context;
    private final HttpExecutor httpTransport;

    /**
     * Reads the SDK Context once, on the first getInstance, and keeps it for every later call.
     */
    private JsonResponseHandler() {
        context       = TransportSdk.getContext();
        httpTransport = HttpExecutor.getInstance();
    }

    private static class JsonResponseHandlerHolder {
        private static final JsonResponseHandler INSTANCE = new JsonResponseHandler();
    }

    public static JsonResponseHandler getInstance() {
        return JsonResponseHandlerHolder.INSTANCE;
    }

    public JsonHttpResult execute(HttpMethod httpRequest) throws ResponseParseException, RetryableException {
        JsonHttpResult jsonResult = new JsonHttpResult(httpTransport.execute(context, httpRequest));

        // Only the JSON parse failure is caught here; anything the executor throws leaves before
        // this point.
        try {
            checkJsonResult(jsonResult.getJsonObject());
        } catch (JSONException jsonEx) {
            if (TransportSdk.debugMode) {
                LogHelper.warn(TAG, "execJsonHttpMethod: result is not JSON object, error checking is skipped");
            }
        }

        return jsonResult;
    }

    private static void checkJsonResult(JSONObject jsonResult) {
        // Performs no checks.
    }
}
