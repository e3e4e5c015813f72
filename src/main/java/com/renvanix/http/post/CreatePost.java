/*
 * Creates a post, such as a reply or a media post, on an entity. The target is chosen by
 * entityType and entityId in a PUT path. CreatePostRequest keeps every field as passed in, and
 * writeTo serializes them. seq, media_type, text, expert and share are always written; the three
 * token fields are written only when non-empty. CreatePostParser reads the response JSON object
 * through JsonUtils.parseResponse into a single MessageTransportEntity, which CreatePostResult
 * exposes.
 */
package com.renvanix.http.post;

import android.text.TextUtils;

import com.renvanix.entity.forum.MessageTransportEntity;
import com.renvanix.http.base.ApiRequest;
import com.renvanix.http.base.ApiResult;
import com.renvanix.http.base.call.JsonResultParser;
import com.renvanix.http.base.response.JsonHttpResult;
import com.renvanix.http.base.serializer.Serializer;
import com.renvanix.http.base.serializer.http.HttpConfig;
import com.renvanix.http.base.serializer.http.HttpMethodType;
import com.renvanix.http.error.MessageException;
import com.renvanix.util.JsonUtils;

import org.json.JSONException;

public class CreatePost {


    @HttpConfig(needUserId = true, needToken = false, httpMethodType = HttpMethodType.PUT)
    public static class CreatePostRequest extends ApiRequest<CreatePostResult> {
        private final long entityId;
        private final int  mediaType;
        private final int  entityType;
        private final long seq;
        private final String text;
        private final String mediaToken;
        private final String mediaSmallToken;
        private final String parentToken;
        private final int expert;
        private final int share;

        /**
         * The constructor does no checks, so a null text or a zero id reaches the path and body as
         * given.
         */
        public CreatePostRequest(long entityId,
                                 int mediaType,
                                 int entityType,
                                 long seq,
                                 String text,
                                 String mediaToken,
                                 String mediaSmallToken,
                                 String parentToken,
                                 int expert,
                                 int share) {
            this.entityId = entityId;
            this.mediaType = mediaType;
            this.entityType = entityType;
            this.seq = seq;
            this.text = text;
            this.mediaToken = mediaToken;
            this.mediaSmallToken = mediaSmallToken;
            this.parentToken = parentToken;
            this.expert =expert;
            this.share = share;
        }

        @Override
        public String getPath() {
            // For example, entityType 3 and entityId 42 give "entity/3/id/42/post".
            return "entity/" + entityType + "/id/" + entityId + "/post";
        }

        @Override
        public void writeTo(Serializer<?> serializer) {
            serializer.add("seq", seq, true);
            serializer.add("media_type", mediaType, true);
            // text is written even when null or empty, unlike the token fields below.
            serializer.add("text", text, true);
            // TextUtils.isEmpty is true for both null and "", so a top-level post passes either
            // one and no parent_token key is sent.
            if (!TextUtils.isEmpty(parentToken)) {
                serializer.add("parent_token", parentToken, true);
            }
            if (!TextUtils.isEmpty(mediaToken)) {
                serializer.add("media_token", mediaToken, true);
            }
            if (!TextUtils.isEmpty(mediaSmallToken)) {
                serializer.add("media_small_token", mediaSmallToken, true);
            }
            // expert and share are written even when 0, so the body carries both flags explicitly
            // in every request.
            serializer.add("expert", expert, true);
            serializer.add("share", share, true);
        }

        @Override
        protected JsonResultParser<CreatePostResult> createCall(JsonHttpResult httpResult) {
            return new CreatePostParser(httpResult);
        }
    }

    public static class CreatePostParser extends JsonResultParser<CreatePostResult> {
        public CreatePostParser(JsonHttpResult httpResult) {
            super(httpResult);
        }

        @Override
        protected CreatePostResult parseBody() throws MessageException, JSONException {
            // The body is read as one JSON object rather than an array. This path can throw
            // MessageException as well as JSONException.
            MessageTransportEntity entity = JsonUtils.parseResponse(httpResult.getJsonObject(), MessageTransportEntity.JSON_CREATOR);
            return new CreatePostResult(entity);
        }
    }

    public static class CreatePostResult extends ApiResult {
        public final MessageTransportEntity entity;

        public CreatePostResult(MessageTransportEntity entity) {
            this.entity = entity;
        }
    }

}
