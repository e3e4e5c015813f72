/*
 * Sends a practice's name, complexity and points with a PUT to "user_practice" and parses the
 * reply into a SharePracticeTransportEntity. The annotation on PracticeUpdateRequest sets
 * needApiKey and needUserId, and its writeTo builds the body. createCall gives the HTTP result to
 * SharePracticeLoader, whose parseBody delegates to load. load runs JsonUtils.parseResponse with
 * SharePracticeTransportEntity.jsonCreator.
 */
package com.renvanix.http.practice;

import android.text.TextUtils;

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
import org.json.JSONObject;

public class PracticeUpdateApi {

    public static class SharePracticeResponse extends ApiResult {
        public final SharePracticeTransportEntity sharePractice;

        public SharePracticeResponse(SharePracticeTransportEntity sharePractice) {
            this.sharePractice = sharePractice;
        }

    }

    public static class SharePracticeLoader extends JsonResultParser {

        @Override
        protected Object parseBody() throws MessageException, JSONException {
            return load();
        }

        public SharePracticeLoader(JsonHttpResult httpResult) {
            super(httpResult);
        }

        /**
         * Parses into the same entity type and creator that UserPracticeApi uses, so this reply
         * and that GET produce the same shape.
         */
        protected SharePracticeResponse load() throws MessageException, JSONException {
            SharePracticeTransportEntity entity = JsonUtils.parseResponse(httpResult.getJsonObject(),
                    SharePracticeTransportEntity.jsonCreator);
            return new SharePracticeResponse(entity);
        }
    }

    @HttpConfig(needApiKey = true, needUserId = true, httpMethodType = HttpMethodType.PUT, needToken = false)
    public static class PracticeUpdateRequest extends ApiRequest<SharePracticeResponse> {
        private final int complexity;
        private final String name;
        /**
         * Must not be null, because writeTo calls toString on it.
         */
        private final JSONObject points;

        public PracticeUpdateRequest(int complexity, String name, JSONObject points) {
            this.complexity = complexity;
            this.name = name;
            this.points = points;
        }

        @Override
        public String getPath() {
            return "user_practice";
        }

        @Override
        public void writeTo(Serializer<?> serializer) {
            // A null or empty name is left out of the body, while complexity and points are always
            // written.
            if (!TextUtils.isEmpty(name)) {
                serializer.add("name", name, true);
            }
            serializer.add("complexity", complexity, true);
            // Sent as a single string holding the object's JSON text, for example {"a":1}, not as
            // nested fields.
            serializer.add("points", points.toString(), true);
        }

        @Override
        protected JsonResultParser<SharePracticeResponse> createCall(JsonHttpResult httpResult) {
            return new SharePracticeLoader(httpResult);
        }
    }

}
