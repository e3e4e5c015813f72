/*
 * Looks up a referral code with a GET and parses the reply into a PromoCodeApiEntity.
 * PromoCodeRequest places the code in the path and sends no body. createCall gives the HTTP result
 * to PromoCodeLoader, whose parseBody delegates to load. load passes the JSON object to
 * JsonUtils.parseResponse with PromoCodeApiEntity.jsonCreator.
 */
package com.renvanix.http.billing;

import com.renvanix.entity.PromoCodeApiEntity;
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

public class PromoCodeApi {

    public static class PromoCodeResponse extends ApiResult {
        public final PromoCodeApiEntity promoCode;

        public PromoCodeResponse(PromoCodeApiEntity promoCode) {
            this.promoCode = promoCode;
        }
    }

    public static class PromoCodeLoader extends JsonResultParser {

        @Override
        protected Object parseBody() throws MessageException, JSONException {
            return load();
        }

        public PromoCodeLoader(JsonHttpResult httpResult) {
            super(httpResult);
        }

        /**
         * parseResponse can throw MessageException as well as JSONException, and both pass
         * unchanged through parseBody to its caller.
         */
        protected PromoCodeResponse load() throws MessageException, JSONException {
            PromoCodeApiEntity entity = JsonUtils.parseResponse(httpResult.getJsonObject(),
                    PromoCodeApiEntity.jsonCreator);
            return new PromoCodeResponse(entity);
        }
    }

    @HttpConfig(httpMethodType = HttpMethodType.GET, needToken = false)
    public static class PromoCodeRequest extends ApiRequest<PromoCodeResponse> {
        private final String refCode;

        public PromoCodeRequest(String refCode) {
            this.refCode = refCode;
        }

        @Override
        public String getPath() {
            // The code is appended exactly as given; for example, "ABC12" gives "ref_code/ABC12".
            return "ref_code/" + refCode;
        }

        @Override
        public void writeTo(Serializer<?> serializer) {
        }

        @Override
        protected JsonResultParser<PromoCodeResponse> createCall(JsonHttpResult httpResult) {
            return new PromoCodeLoader(httpResult);
        }
    }

}
