/*
 * Fetches one level by id with an HTTP GET. LevelRequest puts the id in the path and writes no
 * parameters. Its createCall hands the JSON response to LevelFetcher. LevelFetcher reads the body
 * as a single JSON object, parses it with the level entity's parser and wraps the entity in a
 * LevelResult.
 */
package com.renvanix.http.levels;

import com.renvanix.entity.LevelTransportEntity;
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

public class LevelApi {

    /**
     * Result returned for a single-level request. The final level field holds whatever
     * JsonUtils.parseResponse produced from the body.
     */
    public static class LevelResult extends ApiResult {
        public final LevelTransportEntity level;

        public LevelResult(LevelTransportEntity level) {
            this.level = level;
        }
    }

    public static class LevelFetcher extends JsonResultParser<LevelResult> {

        public LevelFetcher(JsonHttpResult httpResult) {
            super(httpResult);
        }

        @Override
        protected LevelResult parseBody() throws MessageException, JSONException {
            return fetchLevel();
        }

        /**
         * Reads the body with getJsonObject, so this expects an object rather than an array. The
         * declared MessageException and JSONException are not caught here and propagate to the
         * caller of parseBody.
         */
        protected LevelResult fetchLevel() throws MessageException, JSONException {
            final LevelTransportEntity level = JsonUtils.parseResponse(httpResult.getJsonObject(), LevelTransportEntity.PARSER);
            return new LevelResult(level);
        }
    }

    @HttpConfig(httpMethodType = HttpMethodType.GET, needToken = false)
    public static class LevelRequest extends ApiRequest<LevelResult> {

        private final long levelId;

        public LevelRequest(long levelId) {
            this.levelId = levelId;
        }

        /**
         * The id is appended in decimal, so id 42 gives the path "level/42".
         */
        @Override
        public String getPath() {
            return "level/" + levelId;
        }

        @Override
        public void writeTo(Serializer<?> serializer) {
        }

        @Override
        protected JsonResultParser<LevelResult> createCall(JsonHttpResult httpResult) {
            return new LevelFetcher(httpResult);
        }
    }
}
