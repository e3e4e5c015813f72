/*
 * Fetches one type by id with a GET. TypeRequest puts the id in the path and writes no parameters.
 * Its createCall gives the response to TypeFetcher. TypeFetcher reads the body as a single JSON
 * object, parses it with the types entity's parser and wraps the entity in a TypeResult.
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
import com.renvanix.http.error.MessageException;
import com.renvanix.util.JsonUtils;

import org.json.JSONException;

public class TypeApi {

    /**
     * Result for a single-type request. The final field holds the entity that parseResponse
     * returned.
     */
    public static class TypeResult extends ApiResult {
        public final TypesTransportEntity type;

        public TypeResult(TypesTransportEntity type) {
            this.type = type;
        }
    }

    public static class TypeFetcher extends JsonResultParser<TypeResult> {

        public TypeFetcher(JsonHttpResult httpResult) {
            super(httpResult);
        }

        @Override
        protected TypeResult parseBody() throws MessageException, JSONException {
            return fetchType();
        }

        /**
         * Reads the body as one JSON object. Parse failures are not handled here and leave as the
         * declared MessageException or JSONException.
         */
        protected TypeResult fetchType() throws MessageException, JSONException {
            final TypesTransportEntity type = JsonUtils.parseResponse(httpResult.getJsonObject(), TypesTransportEntity.PARSER);
            return new TypeResult(type);
        }
    }

    @HttpConfig(httpMethodType = HttpMethodType.GET, needToken = false)
    public static class TypeRequest extends ApiRequest<TypeResult> {

        private final long typeId;

        public TypeRequest(long typeId) {
            this.typeId = typeId;
        }

        /**
         * The id is appended in decimal, so id 3 gives the path "type/3".
         */
        @Override
        public String getPath() {
            return "type/" + typeId;
        }

        @Override
        public void writeTo(Serializer<?> serializer) {
        }

        @Override
        protected JsonResultParser<TypeResult> createCall(JsonHttpResult httpResult) {
            return new TypeFetcher(httpResult);
        }
    }
}
