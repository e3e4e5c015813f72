/*
 * Fetches a single lesson by id. LessonRequest supplies "lesson/<id>" as the path and creates a
 * LessonLoader for the response, which builds a LessonTransportEntity from the whole top-level
 * JSON object and wraps it in LessonResult. The request is declared as a GET without a token.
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

import org.json.JSONException;

public class LessonApi {
    public static class LessonResult extends ApiResult {
        public final LessonTransportEntity lesson;

        public LessonResult(LessonTransportEntity lesson) {
            this.lesson = lesson;
        }
    }

    public static class LessonLoader extends JsonResultParser<LessonResult> {

        public LessonLoader(JsonHttpResult result) {
            super(result);
        }

        @Override
        protected LessonResult parseBody() throws JSONException {
            // The top-level object goes straight to the entity; there is no "object" field to
            // unwrap here.
            return new LessonResult(new LessonTransportEntity(result.getJsonObject()));
        }
    }


    @HttpConfig(httpMethodType = HttpMethodType.GET, needToken = false)
    public static class LessonRequest extends ApiRequest<LessonResult> {
        private long lessonId;

        public LessonRequest(long lessonId) {
            this.lessonId = lessonId;
        }

        @Override
        protected JsonResultParser<LessonResult> createCall(JsonHttpResult result) {
            return new LessonLoader(result);
        }

        @Override
        public String getPath() {
            // The long id is appended in decimal, e.g. 1005 gives "lesson/1005".
            return "lesson/" + lessonId;
        }

        /**
         * Empty because the only input, the id, is already in the path.
         */
        @Override
        public void writeTo(Serializer<?> serializer) {

        }
    }
}
