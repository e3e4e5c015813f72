/*
 * Requests the level version list with a GET to "levels/versions" and no parameters. Extending
 * VersionApi makes its nested VersionsResult and VersionsFetcher usable by simple name.
 */
package com.renvanix.http.levels;

import com.renvanix.http.versions.VersionApi;
import com.renvanix.http.base.ApiRequest;
import com.renvanix.http.base.call.JsonResultParser;
import com.renvanix.http.base.response.JsonHttpResult;
import com.renvanix.http.base.serializer.Serializer;
import com.renvanix.http.base.serializer.http.HttpConfig;
import com.renvanix.http.base.serializer.http.HttpMethodType;

public class LevelVersionApi extends VersionApi {

    @HttpConfig(httpMethodType = HttpMethodType.GET, needToken = false)
    public static class LevelVersionsRequest extends ApiRequest<VersionsResult> {

        @Override
        public String getPath() {
            return "levels/versions";
        }

        @Override
        public void writeTo(Serializer<?> serializer) {
        }

        /**
         * Reuses the shared version fetcher, so the body is read as a JSON array of versions.
         */
        @Override
        protected JsonResultParser<VersionsResult> createCall(JsonHttpResult httpResult) {
            return new VersionsFetcher(httpResult);
        }
    }
}
