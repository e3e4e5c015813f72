/*
 * Fetches one user practice by id with a GET and parses the reply into a
 * SharePracticeTransportEntity. UserPracticeRequest puts the id in the path and sends no body.
 * createCall gives the HTTP result to UserPracticeLoader, whose parseBody delegates to load. load
 * runs JsonUtils.parseResponse with SharePracticeTransportEntity.jsonCreator.
 */
package com.renvanix.http.practice;

import com.renvanix.entity.SharePracticeTransportEntity;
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

public class UserPracticeApi {

    public static class UserPracticeResponse extends ApiResult {
        public final SharePracticeTransportEntity sharePractice;

        public UserPracticeResponse(SharePracticeTransportEntity sharePractice) {
            this.sharePractice = sharePractice;
        }

    }

    public static class UserPracticeLoader extends JsonResultParser {

        @Override
        protected Object parseBody() throws MessageException, JSONException {
            return load();
        }

        public UserPracticeLoader(JsonHttpResult httpResult) {
            super(httpResult);
        }

        /**
         * Uses the same entity type and creator as the loader in PracticeUpdateApi, so this read
         * and that PUT yield the same shape. parseResponse may throw MessageException or
         * JSONException, and both propagate unchanged.
         */
        protected UserPracticeResponse load() throws MessageException, JSONException {
            SharePracticeTransportEntity entity = JsonUtils.parseResponse(httpResult.getJsonObject(),
                    SharePracticeTransportEntity.jsonCreator);
            return new UserPracticeResponse(entity);
        }
    }

    @HttpConfig(httpMethodType = HttpMethodType.GET, needToken = false)
    public static class UserPracticeRequest extends ApiRequest<UserPracticeResponse> {
        private final long userPracticeId;

        public UserPracticeRequest(long userPracticeId) {
            this.userPracticeId = userPracticeId;
        }

        @Override
        public String getPath() {
            // For userPracticeId 31 this gives "user_practice/31". The PUT in PracticeUpdateApi
            // uses the same base path without an id.
            return "user_practice/" + userPracticeId;
        }

        @Override
        public void writeTo(Serializer<?> serializer) {
        }

        @Override
        protected JsonResultParser<UserPracticeResponse> createCall(JsonHttpResult httpResult) {
            return new UserPracticeLoader(httpResult);
        }
    }

}
