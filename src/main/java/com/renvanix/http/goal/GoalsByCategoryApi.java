/*
 * Fetches the goals that belong to one category. GoalsByCategoryRequest puts the category id in
 * the path, and GoalsLoader parses the response's top-level JSON array through
 * JsonUtils.parseArray with GoalTransportEntity.JSON_FACTORY, wrapping the returned array in
 * GoalsResult. The request is declared as a GET without a token.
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
import com.renvanix.util.JsonUtils;

import org.json.JSONException;

public class GoalsByCategoryApi {

    /**
     * The goals field is final, but as a Java array its elements can still be replaced by any code
     * holding the result.
     */
    public static class GoalsResult extends ApiResult {
        public final GoalTransportEntity[] goals;

        public GoalsResult(GoalTransportEntity[] goals) {
            this.goals = goals;
        }
    }

    public static class GoalsLoader extends JsonResultParser<GoalsResult> {

        public GoalsLoader(JsonHttpResult result) {
            super(result);
        }

        @Override
        protected GoalsResult parseBody() throws JSONException {
            GoalTransportEntity[] goals = JsonUtils.parseArray(result.getJsonArray(), GoalTransportEntity.JSON_FACTORY);
            return new GoalsResult(goals);
        }
    }


    @HttpConfig(httpMethodType = HttpMethodType.GET, needToken = false)
    public static class GoalsByCategoryRequest extends ApiRequest<GoalsResult> {
        private long categoryId;

        public GoalsByCategoryRequest(long categoryId) {
            this.categoryId = categoryId;
        }

        @Override
        protected JsonResultParser<GoalsResult> createCall(JsonHttpResult result) {
            return new GoalsLoader(result);
        }

        @Override
        public String getPath() {
            // e.g. categoryId 3 gives "goals/category/3", whereas the same id passed to
            // CategoryRequest gives "goal/category/3".
            return "goals/category/" + categoryId;
        }

        /**
         * Nothing to write; the category id is the only input and is in the path.
         */
        @Override
        public void writeTo(Serializer<?> serializer) {

        }
    }
}
