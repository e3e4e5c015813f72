/*
 * Lists the points of one level with a GET to "points", sending the level id as the "level_id"
 * parameter rather than in the path. createCall gives the response to PointListFetcher.
 * PointListFetcher reads the body as a JSON array, parses it with the pose entity's parser and
 * wraps the array in a PointListResult.
 */
package com.renvanix.http.points;

import com.renvanix.entity.PoseTransportEntity;
import com.renvanix.http.base.ApiRequest;
import com.renvanix.http.base.ApiResult;
import com.renvanix.http.base.call.JsonResultParser;
import com.renvanix.http.base.response.JsonHttpResult;
import com.renvanix.http.base.serializer.Serializer;
import com.renvanix.http.base.serializer.http.HttpConfig;
import com.renvanix.http.base.serializer.http.HttpMethodType;
import com.renvanix.util.JsonUtils;

import org.json.JSONException;

public class PointListApi {

    public static class PointListResult extends ApiResult {
        public final PoseTransportEntity[] points;

        public PointListResult(PoseTransportEntity[] points) {
            this.points = points;
        }
    }

    public static class PointListFetcher extends JsonResultParser<PointListResult> {

        public PointListFetcher(JsonHttpResult httpResult) {
            super(httpResult);
        }

        @Override
        protected PointListResult parseBody() throws JSONException {
            return fetchPoints();
        }

        /**
         * Parsing matches PointIdsApi's fetcher exactly: getJsonArray, then parseArray with the
         * pose parser. Only the result class differs.
         */
        protected PointListResult fetchPoints() throws JSONException {
            final PoseTransportEntity[] points = JsonUtils.parseArray(httpResult.getJsonArray(), PoseTransportEntity.PARSER);
            return new PointListResult(points);
        }
    }

    @HttpConfig(httpMethodType = HttpMethodType.GET, needToken = false)
    public static class PointListRequest extends ApiRequest<PointListResult> {

        /**
         * The level whose points are requested. It travels through writeTo, not through the path.
         */
        private final long levelId;

        public PointListRequest(long levelId) {
            this.levelId = levelId;
        }

        @Override
        public String getPath() {
            return "points";
        }

        /**
         * Shares the path "points" with PointIdsApi's request, so this parameter name is what
         * tells the two requests apart.
         */
        @Override
        public void writeTo(Serializer<?> serializer) {
            serializer.add("level_id", levelId, true);
        }

        @Override
        protected JsonResultParser<PointListResult> createCall(JsonHttpResult httpResult) {
            return new PointListFetcher(httpResult);
        }
    }
}
