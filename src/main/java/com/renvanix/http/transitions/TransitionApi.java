/*
 * Fetches one transition with a GET to a path under "transition/". TransitionRequest builds the
 * path key either from one transition id or from a pair of point ids, and it writes no parameters.
 * Its createCall hands the response to TransitionFetcher. TransitionFetcher reads the body as one
 * JSON object, parses it with the transition entity's parser and wraps it in a TransitionResult.
 */
package com.renvanix.http.transitions;

import com.renvanix.entity.TransitionTransportEntity;
import com.renvanix.http.base.ApiRequest;
import com.renvanix.http.base.ApiResult;
import com.renvanix.http.base.call.JsonResultParser;
import com.renvanix.http.base.response.JsonHttpResult;
import com.renvanix.http.base.serializer.Serializer;
import com.renvanix.http.base.serializer.http.HttpConfig;
import com.renvanix.http.base.serializer.http.HttpMethodType;
import com.renvanix.http.error.MessageException;
import com.renvanix.util.JsonUtils;

import org.json.JSONException;

public class TransitionApi {

    public static class TransitionResult extends ApiResult {
        public final TransitionTransportEntity transition;

        public TransitionResult(TransitionTransportEntity transition) {
            this.transition = transition;
        }
    }

    public static class TransitionFetcher extends JsonResultParser<TransitionResult> {

        public TransitionFetcher(JsonHttpResult httpResult) {
            super(httpResult);
        }

        @Override
        protected TransitionResult parseBody() throws MessageException, JSONException {
            return fetchTransition();
        }

        /**
         * Expects an object body, read through getJsonObject. The declared MessageException and
         * JSONException from parsing are not caught here.
         */
        protected TransitionResult fetchTransition() throws MessageException, JSONException {
            final TransitionTransportEntity transition = JsonUtils.parseResponse(httpResult.getJsonObject(), TransitionTransportEntity.PARSER);
            return new TransitionResult(transition);
        }
    }

    @HttpConfig(httpMethodType = HttpMethodType.GET, needToken = false)
    public static class TransitionRequest extends ApiRequest<TransitionResult> {

        /**
         * The path segment placed after "transition/". Both constructors assign it, so getPath
         * always has a value to append.
         */
        private final String transitionKey;

        /**
         * Builds the key from the decimal text of pointFrom followed directly by that of pointTo,
         * with nothing inserted between them.
         */
        public TransitionRequest(long pointFrom, long pointTo) {
            this.transitionKey = String.valueOf(pointFrom) + String.valueOf(pointTo);
        }

        /**
         * Uses the id's decimal text alone, so id 5 gives the path "transition/5".
         */
        public TransitionRequest(long transitionId) {
            this.transitionKey = String.valueOf(transitionId);
        }

        @Override
        public String getPath() {
            return "transition/" + transitionKey;
        }

        /**
         * No parameters are sent; the whole key is already in the path.
         */
        @Override
        public void writeTo(Serializer<?> serializer) {
        }

        @Override
        protected JsonResultParser<TransitionResult> createCall(JsonHttpResult httpResult) {
            return new TransitionFetcher(httpResult);
        }
    }
}
