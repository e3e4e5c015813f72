/*
 * Fetches the most recent replies under a post since a given point. RecentChildrenRequest builds
 * "post/{postId}/recent_children" and always writes since and amount. It adds social=1 only when
 * the flag is true. RecentChildrenParser is created without that flag and reads every array item
 * as a MessageTransportEntity. RecentChildrenResult exposes the resulting array as it is.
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

public class RecentChildren {

    @HttpConfig(needToken = false, httpMethodType = HttpMethodType.GET)
    public static class RecentChildrenRequest extends ApiRequest<RecentChildrenResult> {

        private final String postId;
        private final long since;
        private final int amount;
        /**
         * Unlike the other fields this one is not final. It affects only what writeTo sends.
         */
        private boolean social;

        public RecentChildrenRequest(String postId, long since, int amount, boolean social) {
            this.postId = postId;
            this.since = since;
            this.amount = amount;
            this.social = social;
        }

        @Override
        public String getPath() {
            return "post/" + postId + "/recent_children";
        }

        @Override
        public void writeTo(Serializer<?> serializer) {
            // since and amount are written even when 0 or negative, unlike ChildPosts and
            // RecentPosts, which skip values that are not above zero.
            serializer.add("since", since, true);
            serializer.add("amount", amount, true);
            if (social) {
                serializer.add("social", 1, true);
            }
        }

        @Override
        protected JsonResultParser<RecentChildrenResult> createCall(JsonHttpResult httpResult) {
            // The social flag is not passed on; items are parsed the same way whether or not
            // social was requested.
            return new RecentChildrenParser(httpResult);
        }
    }

    public static class RecentChildrenParser extends JsonResultParser<RecentChildrenResult> {
        public RecentChildrenParser(JsonHttpResult httpResult) {
            super(httpResult);
        }

        @Override
        protected RecentChildrenResult parseBody() throws JSONException {
            MessageTransportEntity[] entities = JsonUtils.parseArrayItems(httpResult.getJsonArray(), MessageTransportEntity.JSON_CREATOR);
            return new RecentChildrenResult(entities);
        }
    }

    public static class RecentChildrenResult extends ApiResult {
        public final MessageTransportEntity[] entities;

        public RecentChildrenResult(MessageTransportEntity[] entities) {
            this.entities = entities;
        }
    }

}
