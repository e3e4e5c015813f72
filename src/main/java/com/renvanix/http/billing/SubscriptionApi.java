/*
 * Asks the server to cancel a user's subscription with a POST and keeps the raw JSON reply.
 * CancelSubscriptionRequest puts the user id in the path. It writes the subscription id into the
 * body, plus a referral code id when one is given. createCall wraps the HTTP result in
 * CancelSubscriptionLoader, whose parseBody delegates to load, and load stores the object in a
 * CancelSubscriptionResponse.
 */
package com.renvanix.http.billing;

import android.text.TextUtils;

import com.renvanix.http.base.ApiRequest;
import com.renvanix.http.base.ApiResult;
import com.renvanix.http.base.call.JsonResultParser;
import com.renvanix.http.base.response.JsonHttpResult;
import com.renvanix.http.base.serializer.Serializer;
import com.renvanix.http.base.serializer.http.HttpConfig;
import com.renvanix.http.base.serializer.http.HttpMethodType;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionApi {

    public static class CancelSubscriptionResponse extends ApiResult {
        /**
         * The reply object as received; no keys are read from it here, so callers must interpret
         * it themselves.
         */
        public final JSONObject jsonObject;

        public CancelSubscriptionResponse(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }
    }

    public static class CancelSubscriptionLoader extends JsonResultParser {

        @Override
        protected Object parseBody() throws JSONException {
            return load();
        }

        public CancelSubscriptionLoader(JsonHttpResult httpResult) {
            super(httpResult);
        }

        protected CancelSubscriptionResponse load() throws JSONException {
            JSONObject object = httpResult.getJsonObject();
            return new CancelSubscriptionResponse(object);
        }
    }

    @HttpConfig(httpMethodType = HttpMethodType.POST, needToken = false)
    public static class CancelSubscriptionRequest extends ApiRequest<CancelSubscriptionResponse> {
        /**
         * Used only in the path and never written into the body.
         */
        private final long userId;
        private final String subsId;
        private final String refCodeId;

        public CancelSubscriptionRequest(long userId, String subsId, String refCodeId) {
            this.userId = userId;
            this.subsId = subsId;
            this.refCodeId = refCodeId;
        }

        @Override
        public String getPath() {
            // For userId 77 this gives "user/77/cancel_subs".
            return "user/" + userId + "/cancel_subs";
        }

        @Override
        public void writeTo(Serializer<?> serializer) {
            // subs_id is always written, even when null.
            serializer.add("subs_id", subsId, true);
            // ref_code_id is skipped for null or "", so a cancel without a referral writes only
            // subs_id.
            if(!TextUtils.isEmpty(refCodeId)) {
                serializer.add("ref_code_id", refCodeId, true);
            }
        }

        @Override
        protected JsonResultParser<CancelSubscriptionResponse> createCall(JsonHttpResult httpResult) {
            return new CancelSubscriptionLoader(httpResult);
        }
    }

}
