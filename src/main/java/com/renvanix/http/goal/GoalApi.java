/*
 * Fetches a single goal by numeric id. GoalRequest supplies the relative path and, through
 * createCall, hands the response to GoalLoader, whose parseBody turns the response's top-level
 * JSON object into a GoalTransportEntity wrapped in GoalResult. The request is declared as a GET
 * that does not need a token.
 */
package com.renvanix.http.goal;

import com.renvanix.entity.GoalTransportEntity;
import com.renvanix.http.base.ApiRequest;
import com.renvanix.http.base.ApiResult;
import com.renvanix.http.base.call.JsonResultParser;
import com.renvanix.http.base.response.JsonHttpResult;
import com.renvanix.http.base.serializer.Serializer;
import com.renvanix.http.base.serializer.http.HttpConfig;
import com.renvanix.http.base.serializer.http.HttpMethodType;

import org.json.JSONException;

public class GoalApi {

    public static class GoalResult extends ApiResult {
        public final GoalTransportEntity goal;

        public GoalResult(GoalTransportEntity goal) {
            this.goal = goal;
        }
    }

    public static class GoalLoader extends JsonResultParser<GoalResult> {

        public GoalLoader(JsonHttpResult result) {
            super(result);
        }

        @Override
        protected GoalResult parseBody() throws JSONException {
            // Reads the top-level object as the goal itself, with no "object" wrapper to unwrap as
            // the category and album loaders have.
            return new GoalResult(new GoalTransportEntity(result.getJsonObject()));
        }
    }


    @HttpConfig(httpMethodType = HttpMethodType.GET, needToken = false)
    public static class GoalRequest extends ApiRequest<GoalResult> {

        private long goalId;

        public GoalRequest(long goalId) {
            this.goalId = goalId;
        }

        @Override
        protected JsonResultParser<GoalResult> createCall(JsonHttpResult result) {
            return new GoalLoader(result);
        }

        @Override
        public String getPath() {
            // The id is the only input and travels in the path, e.g. goalId 42 gives "goal/42".
            return "goal/" + goalId;
        }

        /**
         * Writes nothing, since the id is already carried in the path.
         */
        @Override
        public void writeTo(Serializer<?> serializer) {

        }
    }
}
