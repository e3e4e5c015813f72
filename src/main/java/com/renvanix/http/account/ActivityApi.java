/*
 * Sends a POST about one activity of one entity and turns the reply into a single string.
 * ActivityRequest builds the path from its three ids and writes no body fields. createCall hands
 * the HTTP result to ActivityLoader, whose parseBody defers to load. load wraps
 * httpResult.getTokenValue() in an ActivityResponse.
 */
package com.renvanix.http.account;

import com.renvanix.http.base.ApiRequest;
import com.renvanix.http.base.ApiResult;
import com.renvanix.http.base.call.JsonResultParser;
import com.renvanix.http.base.response.JsonHttpResult;
import com.renvanix.http.base.serializer.Serializer;
import com.renvanix.http.base.serializer.http.HttpConfig;
import com.renvanix.http.base.serializer.http.HttpMethodType;

import org.json.JSONException;

public class ActivityApi {

    public static class ActivityResponse extends ApiResult {

        /**
         * Holds whatever httpResult.getTokenValue() returned for the reply; no JSON keys are read
         * here.
         */
        public final String activity;

        public ActivityResponse(String tokenResult) {
            this.activity = tokenResult;
        }
    }


    public static class ActivityLoader extends JsonResultParser {

        @Override
        protected Object parseBody() throws JSONException {
            return load();
        }

        public ActivityLoader(JsonHttpResult httpResult) {
            super(httpResult);
        }

        protected ActivityResponse load() throws JSONException {
            return new ActivityResponse(httpResult.getTokenValue());
        }
    }

    @HttpConfig(needUserId = true, httpMethodType = HttpMethodType.POST, needToken = false)
    public static class ActivityRequest extends ApiRequest<ActivityResponse> {

        private int entityType;
        private int activityId;
        private long entityId;

        /**
         * The arguments come in the order entityType, activityId, entityId, but the path puts
         * entityId before activityId, so callers must follow the parameter order.
         */
        public ActivityRequest(int entityType, int activityId, long entityId) {
            this.entityType = entityType;
            this.activityId = activityId;
            this.entityId = entityId;
        }

        @Override
        public String getPath() {
            // For entityType 2, entityId 15 and activityId 7 this yields
            // "entity/2/id/15/activity/7".
            return "entity/" + entityType + "/id/" + entityId + "/activity/" + activityId;
        }

        @Override
        public void writeTo(Serializer<?> serializer) {
        }

        @Override
        protected JsonResultParser<ActivityResponse> createCall(JsonHttpResult httpResult) {
            return new ActivityLoader(httpResult);
        }
    }

}
