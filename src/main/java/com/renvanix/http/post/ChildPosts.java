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

/**
 * Lists replies under one post, paging backwards via before.
 */
public class ChildPosts {

    @HttpConfig(needToken = false, httpMethodType = HttpMethodType.GET)
    public static class ChildPostsRequest extends ApiRequest<ChildPostsResult> {

        private final String postId;
        private final int before;
        private final int amount;
        private final int social;

        public ChildPostsRequest(String postId, int before, int amount, int social) {
            this.postId = postId;
            this.before = before;
            this.amount = amount;
            this.social = social;
        }

        @Override
        public String getPath() {
            return "post/" + postId + "/children";
        }

        @Override
        public void writeTo(Serializer<?> serializer) {
            // before and amount are omitted when zero or negative.
            if (before > 0) {
                serializer.add("before", before, true);
            }
            if (amount > 0) {
                serializer.add("amount", amount, true);
            }

            // social is an int flag here, sent only when positive and with its own value.
            if (social > 0) {
                serializer.add("social", social, true);
            }
        }

        @Override
        protected JsonResultParser<ChildPostsResult> createCall(JsonHttpResult httpResult) {
            return new ChildPostsParser(httpResult);
        }
    }

    public static class ChildPostsParser extends JsonResultParser<ChildPostsResult> {

        public ChildPostsParser(JsonHttpResult httpResult) {
            super(httpResult);
        }

        @Override
        protected ChildPostsResult parseBody() throws JSONException {
            MessageTransportEntity[] entities = JsonUtils.parseArrayItems(httpResult.getJsonArray(), MessageTransportEntity.JSON_CREATOR);
            return new ChildPostsResult(entities);

        }
    }

    public static class ChildPostsResult extends ApiResult {
        public final MessageTransportEntity[] entities;
        public final boolean                  hasMore;

        public ChildPostsResult(MessageTransportEntity[] entities) {
            if (entities != null) {
                // a full page of 10 means more may follow
                this.hasMore = entities.length == 10;
            } else {
                this.hasMore = false;
            }
            this.entities = entities;

        }
    }
}
