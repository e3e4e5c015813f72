/*
 * Fetches the lesson list in one GET without parameters or token. LessonsRequest hands the
 * response to LessonsLoader, which reads the body as a top-level JSON array and converts it with
 * JsonUtils.parseArray and LessonTransportEntity.JSON_FACTORY into the array held by
 * LessonsResult.
 */
package com.renvanix.http.goal;

import com.renvanix.entity.LessonTransportEntity;
import com.renvanix.http.base.ApiRequest;
import com.renvanix.http.base.ApiResult;
import com.renvanix.http.base.call.JsonResultParser;
import com.renvanix.http.base.response.JsonHttpResult;
import com.renvanix.http.base.serializer.Serializer;
import com.renvanix.http.base.serializer.http.HttpConfig;
import com.renvanix.http.base.serializer.http.HttpMethodType;
import com.renvanix.util.JsonUtils;

import org.json.JSONException;

public class LessonsApi {

    public static class LessonsResult extends ApiResult {
        public final LessonTransportEntity[] lessons;

        public LessonsResult(LessonTransportEntity[] lessons) {
            this.lessons = lessons;
        }
    }

    public static class LessonsLoader extends JsonResultParser<LessonsResult> {

        public LessonsLoader(JsonHttpResult result) {
            super(result);
        }

        @Override
        protected LessonsResult parseBody() throws JSONException {
            // Reads the body with getJsonArray rather than getJsonObject, and stores whatever
            // array parseArray returns directly in the result.
            LessonTransportEntity[] lessons = JsonUtils.parseArray(result.getJsonArray(), LessonTransportEntity.JSON_FACTORY);
            return new LessonsResult(lessons);
        }
    }


    @HttpConfig(httpMethodType = HttpMethodType.GET, needToken = false)
    public static class LessonsRequest extends ApiRequest<LessonsResult> {

        @Override
        protected JsonResultParser<LessonsResult> createCall(JsonHttpResult result) {
            return new LessonsLoader(result);
        }

        @Override
        public String getPath() {
            // Fixed path with no id; the request takes no input, which is why writeTo below is
            // empty.
            return "lessons";
        }

        @Override
        public void writeTo(Serializer<?> serializer) {

        }
    }
}
