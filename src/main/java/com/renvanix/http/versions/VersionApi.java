/*
 * Holds the response types shared by the level, point and type version requests. Those requests
 * extend VersionApi so that they can name VersionsResult and VersionsFetcher directly. The fetcher
 * reads the body as a JSON array and parses it with the version entity's parser into a
 * VersionsResult.
 */
package com.renvanix.http.versions;

import com.renvanix.entity.VersionTransportEntity;
import com.renvanix.http.base.ApiResult;
import com.renvanix.http.base.call.JsonResultParser;
import com.renvanix.http.base.response.JsonHttpResult;
import com.renvanix.util.JsonUtils;

import org.json.JSONException;

public class VersionApi {

    public static class VersionsResult extends ApiResult {
        public final VersionTransportEntity[] versions;

        public VersionsResult(VersionTransportEntity[] versions) {
            this.versions = versions;
        }
    }

    public static class VersionsFetcher extends JsonResultParser<VersionsResult> {

        public VersionsFetcher(JsonHttpResult httpResult) {
            super(httpResult);
        }

        @Override
        protected VersionsResult parseBody() throws JSONException {
            return fetchVersions();
        }

        /**
         * Reads the body with getJsonArray, so every version endpoint is expected to answer with a
         * top-level JSON array. A parse failure leaves as JSONException.
         */
        protected VersionsResult fetchVersions() throws JSONException {
            VersionTransportEntity[] entitys = JsonUtils.parseArray(httpResult.getJsonArray(), VersionTransportEntity.PARSER);
            return new VersionsResult(entitys);
        }
    }
}
