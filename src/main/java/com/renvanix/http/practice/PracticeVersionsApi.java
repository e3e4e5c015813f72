/*
 * Requests the practice version list with a GET to "practices/versions" and sends no body.
 * VersionsResult and VersionsFetcher are reached through the VersionApi superclass. createCall
 * returns a VersionsFetcher, so the reply is parsed by that fetcher.
 */
package com.renvanix.http.practice;

import com.renvanix.http.base.ApiRequest;
import com.renvanix.http.base.call.JsonResultParser;
import com.renvanix.http.base.response.JsonHttpResult;
import com.renvanix.http.base.serializer.Serializer;
import com.renvanix.http.base.serializer.http.HttpConfig;
import com.renvanix.http.base.serializer.http.HttpMethodType;
import com.renvanix.http.versions.VersionApi;

public class PracticeVersionsApi extends VersionApi {

    @HttpConfig(httpMethodType = HttpMethodType.GET, needToken = false)
    public static class VersionsRequest extends ApiRequest<VersionsResult> {

        @Override
        public String getPath() {
            return "practices/versions";
        }

        /**
         * Sends no body fields.
         */
        @Override
        public void writeTo(Serializer<?> serializer) {

        }

        @Override
        protected JsonResultParser<VersionsResult> createCall(JsonHttpResult httpResult) {
            return new VersionsFetcher(httpResult);
        }
    }

}
