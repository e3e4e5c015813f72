/*
 * Fetches the list of goal categories with no parameters. CategoriesRequest's createCall hands the
 * response to CategoriesLoader, whose parseBody reads the body as a top-level JSON array and wraps
 * the parsed entities in CategoriesResult. The request is declared as a GET that does not need a
 * token.
 */
package com.renvanix.http.goal;

import com.renvanix.entity.GoalCategoryTransportEntity;
import com.renvanix.http.base.ApiRequest;
import com.renvanix.http.base.ApiResult;
import com.renvanix.http.base.call.JsonResultParser;
import com.renvanix.http.base.response.JsonHttpResult;
import com.renvanix.http.base.serializer.Serializer;
import com.renvanix.http.base.serializer.http.HttpConfig;
import com.renvanix.http.base.serializer.http.HttpMethodType;
import com.renvanix.util.JsonUtils;

import org.json.JSONException;

public class GoalCategoriesApi {
    public static class CategoriesResult extends ApiResult {
        public final GoalCategoryTransportEntity[] categories;

        public CategoriesResult(GoalCategoryTransportEntity[] categories) {
            this.categories = categories;
        }
    }

    public static class CategoriesLoader extends JsonResultParser<CategoriesResult> {

        public CategoriesLoader(JsonHttpResult result) {
            super(result);
        }

        @Override
        protected CategoriesResult parseBody() throws JSONException {
            // Conversion of the array's elements is delegated to JsonUtils.parseArray with the
            // entity's JSON_FACTORY, and the array it returns is stored directly in the result.
            GoalCategoryTransportEntity[] categories = JsonUtils.parseArray(result.getJsonArray(), GoalCategoryTransportEntity.JSON_FACTORY);
            return new CategoriesResult(categories);
        }
    }


    @HttpConfig(httpMethodType = HttpMethodType.GET, needToken = false)
    public static class CategoriesRequest extends ApiRequest<CategoriesResult> {

        @Override
        protected JsonResultParser<CategoriesResult> createCall(JsonHttpResult result) {
            return new CategoriesLoader(result);
        }

        @Override
        public String getPath() {
            // Fixed path with no id, so the same request can be reused unchanged.
            return "goal_categories";
        }

        /**
         * Nothing to serialize, because the request takes no input at all.
         */
        @Override
        public void writeTo(Serializer<?> serializer) {

        }
    }
}
