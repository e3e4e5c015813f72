/*
 * Fetches one goal category by id. CategoryRequest builds the path from the id, and CategoryLoader
 * takes the category from the "object" field of the response's top-level JSON object, builds a
 * GoalCategoryTransportEntity from it and wraps that in CategoryResult. The request is declared as
 * a GET without a token.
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

import org.json.JSONException;
import org.json.JSONObject;

public class GoalCategoryApi {
    public static class CategoryResult extends ApiResult {
        public final GoalCategoryTransportEntity category;

        public CategoryResult(GoalCategoryTransportEntity category) {
            this.category = category;
        }
    }

    public static class CategoryLoader extends JsonResultParser<CategoryResult> {

        public CategoryLoader(JsonHttpResult result) {
            super(result);
        }

        @Override
        protected CategoryResult parseBody() throws JSONException {
            // optJSONObject returns null instead of throwing when "object" is absent or not a JSON
            // object, so in that case the entity constructor receives null; AlbumLoader uses
            // getJSONObject and throws JSONException there.
            JSONObject categoryJson = result.getJsonObject().optJSONObject("object");
            return new CategoryResult(new GoalCategoryTransportEntity(categoryJson));
        }
    }


    @HttpConfig(httpMethodType = HttpMethodType.GET, needToken = false)
    public static class CategoryRequest extends ApiRequest<CategoryResult> {
        private long categoryId;

        public CategoryRequest(long categoryId) {
            this.categoryId = categoryId;
        }

        @Override
        protected JsonResultParser<CategoryResult> createCall(JsonHttpResult result) {
            return new CategoryLoader(result);
        }

        @Override
        public String getPath() {
            // e.g. categoryId 7 gives "goal/category/7".
            return "goal/category/" + categoryId;
        }

        /**
         * Empty because the id is the only input and is already in the path.
         */
        @Override
        public void writeTo(Serializer<?> serializer) {

        }
    }
}
