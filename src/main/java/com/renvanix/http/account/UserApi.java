/*
 * Registers a user with a PUT to "user/add" and parses the reply into a UserTransportEntity.
 * AddUserRequest holds device and account details and writes them as body fields. createCall wraps
 * the HTTP result in UserLoader, whose parseBody delegates to load. load maps the top-level JSON
 * object through JsonUtils.parseObject and UserTransportEntity.jsonCreator into a UserResponse.
 */
package com.renvanix.http.account;

import android.text.TextUtils;

import com.renvanix.entity.UserTransportEntity;
import com.renvanix.http.base.ApiRequest;
import com.renvanix.http.base.ApiResult;
import com.renvanix.http.base.call.JsonResultParser;
import com.renvanix.http.base.response.JsonHttpResult;
import com.renvanix.http.base.serializer.Serializer;
import com.renvanix.http.base.serializer.http.HttpConfig;
import com.renvanix.http.base.serializer.http.HttpMethodType;
import com.renvanix.util.JsonUtils;

import org.json.JSONException;

public class UserApi {

    public static class UserResponse extends ApiResult {
        public final UserTransportEntity user;

        public UserResponse(UserTransportEntity user) {
            this.user = user;
        }
    }

    public static class UserLoader extends JsonResultParser {

        @Override
        protected Object parseBody() throws JSONException {
            return load();
        }

        public UserLoader(JsonHttpResult httpResult) {
            super(httpResult);
        }

        /**
         * Parses the same way as the loader in UserUpdateApi, so both calls yield the same entity
         * type.
         */
        protected UserResponse load() throws JSONException {
            UserTransportEntity entity = JsonUtils.parseObject(httpResult.getJsonObject(),
                    UserTransportEntity.jsonCreator);
            return new UserResponse(entity);
        }
    }

    @HttpConfig(needApiKey = false, httpMethodType = HttpMethodType.PUT, needToken = false)
    public static class AddUserRequest extends ApiRequest<UserResponse> {
        private final String udId;
        private final String device;
        private final int os;
        private final String osVersion;
        private final String pushToken;
        private final String fbId;
        private final String fbName;
        private final String appVersion;

        /**
         * os is an int code that is written as-is; this class does not check which values are
         * allowed.
         */
        public AddUserRequest(String udId, String device, int os, String osVersion,
                              String pushToken, String fbId, String fbName, String appVersion) {
            this.udId = udId;
            this.device = device;
            this.os = os;
            this.osVersion = osVersion;
            this.pushToken = pushToken;
            this.fbId = fbId;
            this.fbName = fbName;
            this.appVersion = appVersion;
        }

        @Override
        public String getPath() {
            // A fixed path that carries no ids.
            return "user/add";
        }

        @Override
        public void writeTo(Serializer<?> serializer) {
            serializer.add("ud_id", udId, true);
            serializer.add("device", device, true);
            serializer.add("os", os, true);
            serializer.add("os_ver", osVersion, true);
            // TextUtils.isEmpty is true for both null and "", so either value leaves push_token
            // out of the body instead of sending it blank.
            if (!TextUtils.isEmpty(pushToken)) {
                serializer.add("push_token", pushToken, true);
            }
            // Unlike push_token, fb_id, fb_name and app_ver are written even when null or empty.
            serializer.add("fb_id", fbId, true);
            serializer.add("fb_name", fbName, true);
            serializer.add("app_ver", appVersion, true);
        }

        @Override
        protected JsonResultParser<UserResponse> createCall(JsonHttpResult httpResult) {
            return new UserLoader(httpResult);
        }
    }

}
