/*
 * Holds one HTTP response: its status, body text, start and end times and, when possible, an
 * ErrorInfo read from the body. A 204 status gets a fixed one-key JSON object in place of the
 * given body, which gives later JSON parsing an object to read, and errorInfo stays null in that
 * case. Any other status keeps the body as given and tries to read code, details and description
 * from it.
 */
package com.renvanix.http.base.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP request execution result containing response payload,
 * response code, error info and timings.
 */
public class HttpResult {

    public int statusCode;
    public String response;
    public ErrorInfo errorInfo;
    public long startTime;
    public long endTime;

    public HttpResult(int statusCode, String response, long startTime, long endTime) {
        if (statusCode == 204) {
            this.statusCode = statusCode;
            this.response = "{\"temproaryResponse\":\"ok\"}";
        } else {
            this.statusCode = statusCode;
            this.response = response;
            try {
                // If the body is not a JSON object or lacks any of the three keys, JSONException
                // is thrown and caught, and errorInfo is left null. Ordinary success bodies
                // therefore usually have no ErrorInfo.
                this.errorInfo = new ErrorInfo(response);
            } catch (JSONException ignored) {
                this.errorInfo = null;
            }
        }
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponse() {
        return response;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    @Override
    public String toString() {
        return "HttpResult[" +
                "status=" +
                statusCode +
                " response=\"" +
                response +
                "\"]";
    }

    public static final class ErrorInfo {

        public final String code;
        public final String details;
        public final String description;

        public ErrorInfo(String json) throws JSONException {
            JSONObject o = new JSONObject(json);
            this.code = o.getString("code");
            this.details = o.getString("details");
            this.description = o.getString("description");
        }

    }
}
