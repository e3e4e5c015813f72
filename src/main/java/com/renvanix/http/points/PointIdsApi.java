/*
 * Fetches several points at once with a GET to "points", passing the wanted ids as one "ids"
 * parameter. PointIdsRequest turns its id array into that single value in writeTo. Its createCall
 * hands the response to PointIdsFetcher. PointIdsFetcher reads the body as a JSON array, parses it
 * with the pose entity's parser and returns the entities in a PointIdsResult.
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

public class PointIdsApi {

    /**
     * Holds the array produced by parseArray. Its length and order come from the response body,
     * not from the requested id array.
     */
    public static class PointIdsResult extends ApiResult {
        public final PoseTransportEntity[] points;

        public PointIdsResult(PoseTransportEntity[] points) {
            this.points = points;
        }
    }

    public static class PointIdsFetcher extends JsonResultParser<PointIdsResult> {

        public PointIdsFetcher(JsonHttpResult httpResult) {
            super(httpResult);
        }

        @Override
        protected PointIdsResult parseBody() throws JSONException {
            return fetchPointIds();
        }

        protected PointIdsResult fetchPointIds() throws JSONException {
            final PoseTransportEntity[] points = JsonUtils.parseArray(httpResult.getJsonArray(), PoseTransportEntity.PARSER);
            return new PointIdsResult(points);
        }
    }

    @HttpConfig(httpMethodType = HttpMethodType.GET, needToken = false)
    public static class PointIdsRequest extends ApiRequest<PointIdsResult> {

        /**
         * Stored as given, without a copy. Changes the caller makes to the array before writeTo
         * runs therefore change the ids that are sent.
         */
        private long[] pointIds;

        public PointIdsRequest(long[] pointIds) {
            this.pointIds = pointIds;
        }

        @Override
        public String getPath() {
            return "points";
        }

        /**
         * The path is the same one PointListApi's request uses, so the "ids" parameter is what
         * separates the two. join is not defined in this class, so its output format comes from
         * the superclass.
         */
        @Override
        public void writeTo(Serializer<?> serializer) {
            serializer.add("ids", join(pointIds), true);
        }

        @Override
        protected JsonResultParser<PointIdsResult> createCall(JsonHttpResult httpResult) {
            return new PointIdsFetcher(httpResult);
        }
    }
}
