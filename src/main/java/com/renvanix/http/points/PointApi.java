/*
 * Fetches one point by id with a GET. PointRequest puts the id in the path and writes no
 * parameters. Its createCall gives the response to PointFetcher. PointFetcher reads the body as a
 * single JSON object, parses it with the pose entity's parser and wraps the resulting
 * PoseTransportEntity in a PointResult.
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
import com.renvanix.http.error.MessageException;
import com.renvanix.util.JsonUtils;

import org.json.JSONException;

public class PointApi {

    /**
     * Carries the parsed pose entity. The field is final, so it is fixed once the fetcher builds
     * the result.
     */
    public static class PointResult extends ApiResult {
        public final PoseTransportEntity point;

        public PointResult(PoseTransportEntity point) {
            this.point = point;
        }
    }

    public static class PointFetcher extends JsonResultParser<PointResult> {

        public PointFetcher(JsonHttpResult httpResult) {
            super(httpResult);
        }

        @Override
        protected PointResult parseBody() throws MessageException, JSONException {
            return fetchPoint();
        }

        /**
         * Reads the body as one JSON object with getJsonObject. Parse failures are not caught here
         * and surface as the declared MessageException or JSONException.
         */
        protected PointResult fetchPoint() throws MessageException, JSONException {
            final PoseTransportEntity point = JsonUtils.parseResponse(httpResult.getJsonObject(), PoseTransportEntity.PARSER);
            return new PointResult(point);
        }
    }

    @HttpConfig(httpMethodType = HttpMethodType.GET, needToken = false)
    public static class PointRequest extends ApiRequest<PointResult> {

        private final long pointId;

        public PointRequest(long pointId) {
            this.pointId = pointId;
        }

        /**
         * The id is appended in decimal after "point/", so id 7 gives "point/7".
         */
        @Override
        public String getPath() {
            return "point/" + pointId;
        }

        @Override
        public void writeTo(Serializer<?> serializer) {
        }

        @Override
        protected JsonResultParser<PointResult> createCall(JsonHttpResult httpResult) {
            return new PointFetcher(httpResult);
        }
    }
}
