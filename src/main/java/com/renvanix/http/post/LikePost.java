/*
 * Likes a post by sending a PUT to "post/{postId}/like" with an empty body. The configuration asks
 * for an API key and user id. LikePostParser takes the "post" object from the response JSON object
 * and wraps it in a MessageTransportEntity, which LikePostResult carries back as the post's
 * updated state.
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

import org.json.JSONException;
import org.json.JSONObject;

public class LikePost {

    @HttpConfig(needApiKey = true, needUserId = true, needToken = false, httpMethodType = HttpMethodType.PUT)
    public static class LikePostRequest extends ApiRequest<LikePostResult> {
        /**
         * This is read only in getPath, so changing it after construction changes the path used.
         */
        public String postId;

        public LikePostRequest(String postId) {
            this.postId = postId;
        }

        @Override
        public String getPath() {
            return "post/" + postId + "/like";
        }

        @Override
        public void writeTo(Serializer<?> serializer) {

        }

        @Override
        protected JsonResultParser<LikePostResult> createCall(JsonHttpResult httpResult) {
            return new LikePostParser(httpResult);
        }
    }

    public static class LikePostParser extends JsonResultParser<LikePostResult> {


        public LikePostParser(JsonHttpResult httpResult) {
            super(httpResult);
        }

        @Override
        protected LikePostResult parseBody() throws JSONException {
            // getJSONObject throws JSONException when "post" is missing or is not an object, so a
            // response without it fails parsing.
            JSONObject jsonObject = httpResult.getJsonObject().getJSONObject("post");
            return new LikePostResult(new MessageTransportEntity(jsonObject));
        }
    }

    public static class LikePostResult extends ApiResult {
        public final MessageTransportEntity entity;

        public LikePostResult(MessageTransportEntity entity) {
            this.entity = entity;
        }
    }
}
