/*
 * Fetches one practice by id with a GET and parses the reply into a PracticeTransportEntity.
 * PracticeRequest puts the id in the path and sends no body. createCall hands the HTTP result to
 * PracticeLoader. Because PracticeLoader is typed on PracticeResponse, its parseBody returns that
 * type directly instead of Object. load runs JsonUtils.parseResponse with
 * PracticeTransportEntity.JSON_CREATOR.
 */
package com.renvanix.http.practice;

import com.renvanix.entity.PracticeTransportEntity;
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

public class PracticeApi {

    public static class PracticeResponse extends ApiResult {
        public final PracticeTransportEntity practice;

        public PracticeResponse(PracticeTransportEntity practice) {
            this.practice = practice;
        }

    }

    public static class PracticeLoader extends JsonResultParser<PracticeResponse> {

        @Override
        protected PracticeResponse parseBody() throws MessageException, JSONException {
            return load();
        }

        public PracticeLoader(JsonHttpResult httpResult) {
            super(httpResult);
        }

        protected PracticeResponse load() throws MessageException, JSONException {
            // parseResponse may throw MessageException or JSONException, and both propagate
            // through parseBody.
            PracticeTransportEntity entity = JsonUtils.parseResponse(httpResult.getJsonObject(), PracticeTransportEntity.JSON_CREATOR);
            return new PracticeResponse(entity);
        }
    }

    @HttpConfig(httpMethodType = HttpMethodType.GET, needToken = false)
    public static class PracticeRequest extends ApiRequest<PracticeResponse> {
        private final long practiceId;

        public PracticeRequest(long practiceId) {
            this.practiceId = practiceId;
        }

        @Override
        public String getPath() {
            // For practiceId 9 this gives "practice/9".
            return "practice/" + practiceId;
        }

        @Override
        public void writeTo(Serializer<?> serializer) {
        }

        @Override
        protected JsonResultParser<PracticeResponse> createCall(JsonHttpResult httpResult) {
            return new PracticeLoader(httpResult);
        }
    }

}
