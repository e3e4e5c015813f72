/*
 * Copies an HttpResult through the parent constructor, so the 204 rule applies again, and adds
 * cached JSON object and array views of the body.
 */
package com.renvanix.http.base.response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * HTTP request execution result with lazily parsed JSON views of the response payload.
 */
public class JsonHttpResult extends HttpResult {

    private JSONObject jsonObject;
    private JSONArray jsonArray;

    public JsonHttpResult(HttpResult httpResult) {
        super(httpResult.getStatusCode(), httpResult.getResponse(), httpResult.getStartTime(), httpResult.getEndTime());
    }

    public JSONObject getJsonObject() throws JSONException {
        if (jsonObject == null) {
            // The body is parsed once and then cached. If parsing fails, the field stays null and
            // the next call tries again.
            jsonObject = new JSONObject(response);
        }
        return jsonObject;
    }

    public JSONArray getJsonArray() throws JSONException {
        if (jsonArray == null) {
            jsonArray = new JSONArray(response);
        }
        return jsonArray;
    }

    public String getTokenValue() throws JSONException {
        // Reads only the first JSON value and returns its string form, so a body of "abc" in
        // quotes gives abc and 42 gives "42".
        return new JSONTokener(response).nextValue().toString();
    }
}
