/*
 * Fetches all levels with one GET to the fixed path "levels", sending no parameters.
 * LevelListRequest's createCall gives the response to LevelListFetcher. LevelListFetcher reads the
 * body as a JSON array, parses it with the level entity's parser and returns the resulting array
 * inside a LevelListResult.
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
import com.renvanix.util.JsonUtils;

import org.json.JSONException;

public class LevelListApi {

    public static class LevelListResult extends ApiResult {
        public final LevelTransportEntity[] levels;

        public LevelListResult(LevelTransportEntity[] levels) {
            this.levels = levels;
        }
    }

    public static class LevelListFetcher extends JsonResultParser<LevelListResult> {

        public LevelListFetcher(JsonHttpResult httpResult) {
            super(httpResult);
        }

        @Override
        protected LevelListResult parseBody() throws JSONException {
            return fetchLevels();
        }

        /**
         * Unlike LevelApi's fetcher, this reads the body with getJsonArray and parseArray, so the
         * response is expected to be a top-level JSON array. Only JSONException is declared here.
         */
        protected LevelListResult fetchLevels() throws JSONException {
            final LevelTransportEntity[] levels = JsonUtils.parseArray(httpResult.getJsonArray(), LevelTransportEntity.PARSER);
            return new LevelListResult(levels);
        }
    }

    @HttpConfig(httpMethodType = HttpMethodType.GET, needToken = false)
    public static class LevelListRequest extends ApiRequest<LevelListResult> {

        @Override
        public String getPath() {
            return "levels";
        }

        /**
         * Writes nothing, because the fixed path alone describes this request.
         */
        @Override
        public void writeTo(Serializer<?> serializer) {
        }

        @Override
        protected JsonResultParser<LevelListResult> createCall(JsonHttpResult httpResult) {
            return new LevelListFetcher(httpResult);
        }
    }
}
