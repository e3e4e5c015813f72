/*
 * Fetches the activity of one entity with a GET and wraps the returned JSON object in a
 * SocialActivityEntity. SocialActivityRequest puts the entity type and id in the path and sends no
 * body. createCall gives the HTTP result to SocialActivityLoader, whose parseBody defers to load.
 * load hands the raw object to SocialActivityResponse, and its constructor builds the entity.
 */
package com.renvanix.http.account;

import com.renvanix.entity.SocialActivityEntity;
import com.renvanix.http.base.ApiRequest;
import com.renvanix.http.base.ApiResult;
import com.renvanix.http.base.call.JsonResultParser;
import com.renvanix.http.base.response.JsonHttpResult;
import com.renvanix.http.base.serializer.Serializer;
import com.renvanix.http.base.serializer.http.HttpConfig;
import com.renvanix.http.base.serializer.http.HttpMethodType;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialActivityApi {

    public static class SocialActivityResponse extends ApiResult {

        public final SocialActivityEntity activity;

        /**
         * The entity is built here from the raw JSON, so whatever the SocialActivityEntity
         * constructor does with it runs while the response is being created.
         */
        public SocialActivityResponse(JSONObject activity) {
            this.activity = new SocialActivityEntity(activity);
        }
    }

    public static class SocialActivityLoader extends JsonResultParser {

        @Override
        protected Object parseBody() throws JSONException {
            return load();
        }

        public SocialActivityLoader(JsonHttpResult httpResult) {
            super(httpResult);
        }

        protected SocialActivityResponse load() throws JSONException {
            return new SocialActivityResponse(httpResult.getJsonObject());
        }
    }

    @HttpConfig(needUserId = true, httpMethodType = HttpMethodType.GET, needToken = false)
    public static class SocialActivityRequest extends ApiRequest<SocialActivityResponse> {
        private int entityType;
        private long entityId;

        public SocialActivityRequest(int entityType, long entityId) {
            this.entityType = entityType;
            this.entityId = entityId;
        }

        @Override
        public String getPath() {
            // For entityType 3 and entityId 42 this yields "entity/3/id/42/activity". Unlike
            // ActivityApi's path, no activity id is appended.
            return "entity/" + entityType + "/id/" + entityId + "/activity";
        }

        @Override
        public void writeTo(Serializer<?> serializer) {
        }

        @Override
        protected JsonResultParser<SocialActivityResponse> createCall(JsonHttpResult httpResult) {
            return new SocialActivityLoader(httpResult);
        }
    }
}
