/*
 * Posts a purchase receipt for validation and reduces the reply to one boolean.
 * ReceiptValidationRequest uses a fixed path and writes the signature, signed data, app version,
 * app id and subscribe value as body fields. createCall gives the HTTP result to ReceiptLoader,
 * whose parseBody delegates to load. load reads the "result" key into a ReceiptResponse.
 */
package com.renvanix.http.account;

import com.renvanix.http.base.ApiRequest;
import com.renvanix.http.base.ApiResult;
import com.renvanix.http.base.call.JsonResultParser;
import com.renvanix.http.base.response.JsonHttpResult;
import com.renvanix.http.base.serializer.Serializer;
import com.renvanix.http.base.serializer.http.HttpConfig;
import com.renvanix.http.base.serializer.http.HttpMethodType;

import org.json.JSONException;

public class ReceiptApi {

    public static class ReceiptResponse extends ApiResult {

        public final boolean result;

        public ReceiptResponse(boolean result) {
            this.result = result;
        }
    }


    public static class ReceiptLoader extends JsonResultParser {

        @Override
        protected Object parseBody() throws JSONException {
            return load();
        }

        public ReceiptLoader(JsonHttpResult httpResult) {
            super(httpResult);
        }

        protected ReceiptResponse load() throws JSONException {
            // optBoolean returns false when "result" is missing or can't be read as a boolean, so
            // such a reply comes back as a false result rather than an error.
            boolean result = httpResult.getJsonObject().optBoolean("result");
            return new ReceiptResponse(result);
        }
    }

    @HttpConfig(needUserId = true, httpMethodType = HttpMethodType.POST, needToken = false)
    public static class ReceiptValidationRequest extends ApiRequest<ReceiptResponse> {

        private String signature;
        private String signedData;
        private String appVersion;
        private String appId;
        /**
         * Written as an int field; this class does not check its range.
         */
        private int subscribe;

        public ReceiptValidationRequest(String signature, String signedData, String appVersion,
                                        String appId, int subscribe) {
            this.signature = signature;
            this.signedData = signedData;
            this.appVersion = appVersion;
            this.appId = appId;
            this.subscribe = subscribe;
        }

        @Override
        public String getPath() {
            // Takes no parameters and, unlike the other paths here, starts with a slash; all the
            // data the request carries comes from the body fields.
            return "/api/receipt/validation/google";
        }

        @Override
        public void writeTo(Serializer<?> serializer) {
            // All five fields are written in this order with no empty-value checks, so null
            // strings are still passed to the serializer.
            serializer.add("signature", signature, true);
            serializer.add("signed_data", signedData, true);
            serializer.add("app_ver", appVersion, true);
            serializer.add("app_id", appId, true);
            serializer.add("subscribe", subscribe, true);
        }

        @Override
        protected JsonResultParser<ReceiptResponse> createCall(JsonHttpResult httpResult) {
            return new ReceiptLoader(httpResult);
        }
    }
}
