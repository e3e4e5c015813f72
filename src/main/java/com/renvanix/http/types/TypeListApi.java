/*
 * Fetches all types with one GET to the fixed path "types" and no parameters. TypeListRequest's
 * createCall gives the response to TypeListFetcher. TypeListFetcher reads the body as a JSON
 * array, parses it with the types entity's parser and returns the array inside a TypeListResult.
 */
package com.renvanix.http.types;

import com.renvanix.entity.TypesTransportEntity;
import com.renvanix.http.base.ApiRequest;
import com.renvanix.http.base.ApiResult;
import com.renvanix.http.base.call.JsonResultParser;
import com.renvanix.http.base.response.JsonHttpResult;
import com.renvanix.http.base.serializer.Serializer;
import com.renvanix.http.base.serializer.http.HttpConfig;
import com.renvanix.http.base.serializer.http.HttpMethodType;
import com.renvanix.util.JsonUtils;

import org.json.JSONException;

public class TypeListApi {

    public static class TypeListResult extends ApiResult {
        public final TypesTransportEntity[] types;

        public TypeListResult(TypesTransportEntity[] types) {
            this.types = types;
        }
    }

    public static class TypeListFetcher extends JsonResultParser<TypeListResult> {

        public TypeListFetcher(JsonHttpResult httpResult) {
            super(httpResult);
        }

        @Override
        protected TypeListResult parseBody() throws JSONException {
            return fetchTypes();
        }

        /**
         * Unlike TypeApi's fetcher, this reads the body with getJsonArray and parseArray, so a
         * top-level JSON array is expected. Only JSONException is declared.
         */
        protected TypeListResult fetchTypes() throws JSONException {
            final TypesTransportEntity[] types = JsonUtils.parseArray(httpResult.getJsonArray(), TypesTransportEntity.PARSER);
            return new TypeListResult(types);
        }
    }

    @HttpConfig(httpMethodType = HttpMethodType.GET, needToken = false)
    public static class TypeListRequest extends ApiRequest<TypeListResult> {

        @Override
        public String getPath() {
            return "types";
        }

        /**
         * Writes nothing, because the fixed path alone identifies the request.
         */
        @Override
        public void writeTo(Serializer<?> serializer) {
        }

        @Override
        protected JsonResultParser<TypeListResult> createCall(JsonHttpResult httpResult) {
            return new TypeListFetcher(httpResult);
        }
    }
}
