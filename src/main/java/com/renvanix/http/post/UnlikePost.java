/*
 * Removes a like from a post through a POST to "post/{postId}/unlike" with an empty body. The
 * configuration requires a user id but, unlike LikePost, sets no needApiKey flag. UnlikePostParser
 * takes the "post" object from the response JSON object and wraps it in a MessageTransportEntity,
 * which UnlikePostResult holds.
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

public class UnlikePost {


    @HttpConfig(needUserId = true, needToken = false, httpMethodType = HttpMethodType.POST)
    public static class UnlikePostRequest extends ApiRequest<UnlikePostResult> {
        /**
         * This is read only when getPath builds the path, so a later assignment changes the target
         * post.
         */
        public String postId;

        public UnlikePostRequest(String postId) {
            this.postId = postId;
        }

        @Override
        public String getPath() {
            return "post/" + postId + "/unlike";
        }

        @Override
        public void writeTo(Serializer<?> serializer) {

        }
        @Override
        protected JsonResultParser<UnlikePostResult> createCall(JsonHttpResult httpResult) {
            return new UnlikePostParser(httpResult);
        }
    }

    public static class UnlikePostParser extends JsonResultParser<UnlikePostResult> {
        public UnlikePostParser(JsonHttpResult httpResult) {
            super(httpResult);
        }

        @Override
        protected UnlikePostResult parseBody() throws JSONException {
            // getJSONObject throws JSONException if "post" is absent or not an object, and parsing
            // fails.
            JSONObject jsonObject = httpResult.getJsonObject().getJSONObject("post");
            return new UnlikePostResult(new MessageTransportEntity(jsonObject));
        }
    }

    public static class UnlikePostResult extends ApiResult {
        public final MessageTransportEntity entity;

        public UnlikePostResult(MessageTransportEntity entity) {
            this.entity = entity;
        }
    }

}
