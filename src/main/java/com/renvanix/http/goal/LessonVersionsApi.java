/*
 * Requests the version listing for lessons: a fixed GET path, no token, no parameters, and a
 * response parsed by the shared VersionsFetcher.
 */
package com.renvanix.http.goal;

import com.renvanix.http.base.ApiRequest;
import com.renvanix.http.base.call.JsonResultParser;
import com.renvanix.http.base.response.JsonHttpResult;
import com.renvanix.http.base.serializer.Serializer;
import com.renvanix.http.base.serializer.http.HttpConfig;
import com.renvanix.http.base.serializer.http.HttpMethodType;
import com.renvanix.http.versions.VersionApi;

/**
 * Extends VersionApi so that its nested VersionsResult and VersionsFetcher can be referenced here
 * unqualified.
 */
public class LessonVersionsApi extends VersionApi {

    @HttpConfig(httpMethodType = HttpMethodType.GET, needToken = false)
    public static class LessonVersionsRequest extends ApiRequest<VersionsResult> {

        @Override
        protected JsonResultParser<VersionsResult> createCall(JsonHttpResult jsonHttpResult) {
            return new VersionsFetcher(jsonHttpResult);
        }

        @Override
        public String getPath() {
            // Plural "lessons" here, while a single lesson comes from "lesson/<id>".
            return "lessons/versions";
        }

        @Override
        public void writeTo(Serializer<?> serializer) {

        }
    }
}
