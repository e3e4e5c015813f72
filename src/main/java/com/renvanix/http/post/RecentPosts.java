/*
 * Fetches recent posts on an entity, addressed by entityType and entityId in a GET path, with user
 * id required by its configuration. RecentPostsRequest writes amount and since only when each is
 * above zero. RecentPostsParser turns the response JSON array into MessageTransportEntity items
 * for RecentPostsResult.
 */
package com.renvanix.http.post;

import com.renvanix.entity.forum.MessageTransportEntity;
import com.renvanix.http.base.ApiRequest;
import com.renvanix.http.base.ApiResult;
import com.renvanix.http.base.call.JsonResultParser;
import com.renvanix.http.base.response.JsonHttpResult;
import com.renvanix.http.base.serializer.Serializer;
import com.renvanix.http.base.serializer.http.HttpConfig;
import com.renvanix.http.base.serializer.http.HttpMethodType;
import com.renvanix.util.JsonUtils;

import org.json.JSONException;

public class RecentPosts {

    @HttpConfig(needUserId = true, needToken = false, httpMethodType = HttpMethodType.GET)
    public static class RecentPostsRequest extends ApiRequest<RecentPostsResult> {
        private int entityType;
        private long entityId;
        /**
         * since is an int here, while RecentChildren carries a long for the same parameter.
         */
        private int since;
        private int amount;

        public RecentPostsRequest(int entityType, long entityId, int since, int amount) {
            this.entityType = entityType;
            this.entityId = entityId;
            this.since = since;
            this.amount = amount;
        }

        @Override
        public String getPath() {
            // For example, entityType 2 and entityId 7 give "entity/2/id/7/recent_posts".
            return "entity/" + entityType + "/id/" + entityId + "/recent_posts";
        }

        @Override
        public void writeTo(Serializer<?> serializer) {
            // A zero or negative amount or since is left out of the request, so passing 0 omits
            // that key.
            if (amount > 0) {
                serializer.add("amount", amount, true);
            }
            if (since > 0) {
                serializer.add("since", since, true);
            }
        }

        @Override
        protected JsonResultParser<RecentPostsResult> createCall(JsonHttpResult httpResult) {
            return new RecentPostsParser(httpResult);
        }
    }

    public static class RecentPostsParser extends JsonResultParser<RecentPostsResult> {
        public RecentPostsParser(JsonHttpResult httpResult) {
            super(httpResult);
        }

        @Override
        protected RecentPostsResult parseBody() throws JSONException {
            MessageTransportEntity[] entities = JsonUtils.parseArrayItems(httpResult.getJsonArray(), MessageTransportEntity.JSON_CREATOR);
            return new RecentPostsResult(entities);
        }
    }

    public static class RecentPostsResult extends ApiResult {
        public final MessageTransportEntity[] entities;

        public RecentPostsResult(MessageTransportEntity[] entities) {
            this.entities = entities;
        }
    }

}
