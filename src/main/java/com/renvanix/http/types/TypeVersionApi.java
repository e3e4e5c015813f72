/*
 * Requests the type version list with a GET to "types/versions" and no parameters. Extending
 * VersionApi lets the request name VersionsResult and VersionsFetcher directly.
 */
package com.renvanix.http.types;

import com.renvanix.http.versions.VersionApi;
import com.renvanix.http.base.ApiRequest;
import com.renvanix.http.base.call.JsonResultParser;
import com.renvanix.http.base.response.JsonHttpResult;
import com.renvanix.http.base.serializer.Serializer;
import com.renvanix.http.base.serializer.http.HttpConfig;
import com.renvanix.http.base.serializer.http.HttpMethodType;

public class TypeVersionApi extends VersionApi {

    @HttpConfig(httpMethodType = HttpMethodType.GET, needToken = false)
    public static class TypeVersionsRequest extends ApiRequest<VersionsResult> {

        @Override
        public String getPath() {
            return "types/versions";
        }

        @Override
        public void writeTo(Serializer<?> serializer) {
        }

        /**
         * Reuses the shared version fetcher, so the body is parsed as a JSON array of version
         * entities.
         */
        @Override
        protected JsonResultParser<VersionsResult> createCall(JsonHttpResult httpResult) {
            return new VersionsFetcher(httpResult);
        }
    }
}
