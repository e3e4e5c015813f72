/*
 * Lists posts on an entity, as either plain or social entries. The single social flag sets two
 * things. It decides whether writeTo adds social=1, and createCall passes it to GetPostsParser to
 * pick which entity type each array item is parsed into. share=1 and self (as 0 or 1) are written
 * on every request, while before and amount appear only when above zero. Both parser branches
 * return their array through GetPostsResult typed as BaseMessageTransportEntity[].
 */
package com.renvanix.http.post;

import com.renvanix.entity.forum.BaseMessageTransportEntity;
import com.renvanix.entity.forum.MessageSocialTransportEntity;
import com.renvanix.entity.forum.MessageTransportEntity;
import com.renvanix.http.base.ApiRequest;
import com.renvanix.http.base.ApiResult;
import com.renvanix.http.base.call.JsonResultParser;
import com.renvanix.http.base.response.JsonHttpResult;
import com.renvanix.http.base.serializer.Serializer;
import com.renvanix.http.base.serializer.http.HttpConfig;
import com.renvanix.http.base.serializer.http.HttpMethodType;
import com.renvanix.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class GetPosts {

    @HttpConfig(needUserId = true, needToken = false, httpMethodType = HttpMethodType.GET)
    public static class GetPostsRequest extends ApiRequest<GetPostsResult> {
        private int entityType;
        private long entityId;
        private int before;
        private int amount;
        /**
         * The same flag shapes the request and selects the parser, so the two cannot fall out of
         * step within one request object.
         */
        private boolean social;
        private boolean self;

        public GetPostsRequest(int entityType, long entityId, int before, int amount, boolean social, boolean self) {
            this.entityType = entityType;
            this.entityId = entityId;
            this.before = before;
            this.amount = amount;
            this.social = social;
            this.self = self;
        }

        @Override
        public String getPath() {
            return "entity/" + entityType + "/id/" + entityId + "/posts";
        }

        @Override
        public void writeTo(Serializer<?> serializer) {
            if (before > 0) {
                serializer.add("before", before, true);
            }
            if (amount > 0) {
                serializer.add("amount", amount, true);
            }
            if (social) {
                serializer.add("social", 1, true);
            }

            serializer.add("share", 1, true);      // always request shared posts
            // self is sent as 0 when false, whereas social is omitted entirely when false.
            serializer.add("self", self ? 1 : 0, true);
        }

        @Override
        protected JsonResultParser<GetPostsResult> createCall(JsonHttpResult httpResult) {
            return new GetPostsParser(httpResult, social);
        }
    }

    public static class GetPostsParser extends JsonResultParser<GetPostsResult> {
        private boolean social;

        public GetPostsParser(JsonHttpResult httpResult, boolean social) {
            super(httpResult);
            this.social = social;
        }

        @Override
        protected GetPostsResult parseBody() throws JSONException {
            JSONArray array = httpResult.getJsonArray();
            GetPostsResult result;

            // social picks MessageSocialTransportEntity items; otherwise each item becomes a
            // MessageTransportEntity.
            if (social) {
                MessageSocialTransportEntity[] entities = JsonUtils.parseArrayItems(array, MessageSocialTransportEntity.JSON_CREATOR);
                result = new GetPostsResult(entities);
            } else {
                MessageTransportEntity[] entities = JsonUtils.parseArrayItems(array, MessageTransportEntity.JSON_CREATOR);
                result = new GetPostsResult(entities);
            }


            return result;
        }
    }


    public static class GetPostsResult extends ApiResult {
        /**
         * The runtime array type stays the subclass chosen by the parser. Storing an element of
         * another subclass into it throws ArrayStoreException.
         */
        public final BaseMessageTransportEntity[] entities;

        public GetPostsResult(BaseMessageTransportEntity[] entities) {
            this.entities = entities;

        }
    }
}
