/*
 * Logs a user in with a POST and parses the reply into a LoginTransportEntity. LoginRequest puts
 * the user id in the path and writes the device id and app version into the body. createCall wraps
 * the HTTP result in LoginLoader, whose parseBody delegates to load. load maps the top-level JSON
 * object through JsonUtils.parseObject with LoginTransportEntity.JSON_CREATOR and wraps the entity
 * in a LoginResponse.
 */
package com.renvanix.http.account;

import com.renvanix.entity.LoginTransportEntity;
import com.renvanix.http.base.ApiRequest;
import com.renvanix.http.base.ApiResult;
import com.renvanix.http.base.call.JsonResultParser;
import com.renvanix.http.base.response.JsonHttpResult;
import com.renvanix.http.base.serializer.Serializer;
import com.renvanix.http.base.serializer.http.HttpConfig;
import com.renvanix.http.base.serializer.http.HttpMethodType;
import com.renvanix.util.JsonUtils;

import org.json.JSONException;

public class LoginApi {

    public static class LoginResponse extends ApiResult {

        public final LoginTransportEntity login;

        public LoginResponse(LoginTransportEntity login) {
            this.login = login;
        }
    }

    public static class LoginLoader extends JsonResultParser {

        @Override
        protected Object parseBody() throws JSONException {
            return load();
        }

        public LoginLoader(JsonHttpResult httpResult) {
            super(httpResult);
        }

        /**
         * Treats the top-level JSON object as the entity itself; a parse failure surfaces as the
         * JSONException declared here.
         */
        protected LoginResponse load() throws JSONException {
            LoginTransportEntity entity = JsonUtils.parseObject(httpResult.getJsonObject(),
                    LoginTransportEntity.JSON_CREATOR);
            return new LoginResponse(entity);
        }
    }

    @HttpConfig(needApiKey = false, httpMethodType = HttpMethodType.POST, needToken = false)
    public static class LoginRequest extends ApiRequest<LoginResponse> {
        private final String udId;
        /**
         * Used only to build the path and never written into the body.
         */
        private final long userId;
        private final String appVersion;

        public LoginRequest(String udId, long userId, String appVersion) {
            this.udId = udId;
            this.userId = userId;
            this.appVersion = appVersion;
        }

        @Override
        public String getPath() {
            // For userId 1001 this gives "user/1001/login".
            return "user/" + userId + "/login";
        }

        @Override
        public void writeTo(Serializer<?> serializer) {
            // Both fields are added without any empty check, so a null udId or appVersion is still
            // handed to the serializer.
            serializer.add("ud_id", udId, true);
            serializer.add("app_ver", appVersion, true);
        }

        @Override
        protected JsonResultParser<LoginResponse> createCall(JsonHttpResult httpResult) {
            return new LoginLoader(httpResult);
        }
    }

}
