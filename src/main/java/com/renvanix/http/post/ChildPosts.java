/*
 * Fetches one page of replies under a post, with a flag telling the caller whether another page
 * may exist. ChildPostsRequest builds the path from postId and writes only the paging and social
 * values that are above zero. createCall hands the requested amount to ChildPostsParser as its
 * page size. The parser reads the response as a JSON array of MessageTransportEntity items, and
 * ChildPostsResult compares their count with that page size to set hasMore.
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
            // Each of the three values is written only when above zero, so 0 or a negative number
            // leaves that key out of the request entirely rather than sending it.
            if (before > 0) {
                serializer.add("before", before, true);
            }
            if (amount > 0) {
                serializer.add("amount", amount, true);
            }

            if (social > 0) {
                serializer.add("social", social, true);
            }
        }

        @Override
        protected JsonResultParser<ChildPostsResult> createCall(JsonHttpResult httpResult) {
            // Passing amount lets hasMore be judged against the page size that was actually asked
            // for, not a fixed one.
            return new ChildPostsParser(httpResult, amount);
        }
    }

    public static class ChildPostsParser extends JsonResultParser<ChildPostsResult> {

        private final int pageSize;

        public ChildPostsParser(JsonHttpResult httpResult) {
            this(httpResult, 10);
        }

        public ChildPostsParser(JsonHttpResult httpResult, int amount) {
            super(httpResult);
            // Falls back to 10 for amount 0 or below, when the request also omits amount; amount
            // 25 gives pageSize 25, amount 0 gives 10.
            this.pageSize = amount > 0 ? amount : 10;
        }

        @Override
        protected ChildPostsResult parseBody() throws JSONException {
            MessageTransportEntity[] entities = JsonUtils.parseArrayItems(httpResult.getJsonArray(), MessageTransportEntity.JSON_CREATOR);
            return new ChildPostsResult(entities, pageSize);

        }
    }

    public static class ChildPostsResult extends ApiResult {
        public final MessageTransportEntity[] entities;
        public final boolean                  hasMore;

        public ChildPostsResult(MessageTransportEntity[] entities) {
            this(entities, 10);
        }

        /**
         * hasMore needs an exact length match: with pageSize 10, 10 entities give true, while 9 or
         * 11 give false. Null entities give false and entities stays null.
         */
        public ChildPostsResult(MessageTransportEntity[] entities, int pageSize) {
            if (entities != null) {
                // a full page means more may follow
                this.hasMore = entities.length == pageSize;
            } else {
                this.hasMore = false;
            }
            this.entities = entities;

        }
    }
}
