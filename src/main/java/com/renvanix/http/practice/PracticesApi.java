/*
 * Fetches the practice list with a GET to "practices" and parses the reply into an array of
 * PracticeTransportEntity. PracticesRequest has no fields and sends no body. createCall gives the
 * HTTP result to PracticesLoader, whose parseBody delegates to load.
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
import com.renvanix.util.JsonUtils;

import org.json.JSONException;

public class PracticesApi {

    public static class PracticesResponse extends ApiResult {
        public final PracticeTransportEntity[] practices;

        public PracticesResponse(PracticeTransportEntity[] practices) {
            this.practices = practices;
        }
    }

    public static class PracticesLoader extends JsonResultParser {

        @Override
        protected Object parseBody() throws JSONException {
            return load();
        }

        public PracticesLoader(JsonHttpResult httpResult) {
            super(httpResult);
        }

        protected PracticesResponse load() throws JSONException {
            // Reads the body as a JSON array rather than an object. It passes that array to
            // JsonUtils.parseArray with PracticeTransportEntity.JSON_CREATOR, the same creator
            // PracticeApi uses for a single practice.
            PracticeTransportEntity[] practices = JsonUtils.parseArray(httpResult.getJsonArray(), PracticeTransportEntity.JSON_CREATOR);
            return new PracticesResponse(practices);
        }
    }

    @HttpConfig(httpMethodType = HttpMethodType.GET, needToken = false)
    public static class PracticesRequest extends ApiRequest<PracticesResponse> {

        @Override
        public String getPath() {
            // A fixed path that carries no ids.
            return "practices";
        }

        @Override
        public void writeTo(Serializer<?> serializer) {
        }

        @Override
        protected JsonResultParser<PracticesResponse> createCall(JsonHttpResult httpResult) {
            return new PracticesLoader(httpResult);
        }
    }

}
