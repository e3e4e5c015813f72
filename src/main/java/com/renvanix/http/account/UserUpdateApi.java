/*
 * Updates an existing user with a POST to "user/{userId}" and parses the reply into a
 * UserTransportEntity. UpdateUserRequest has three constructors, and each one ends in the full
 * fourteen-value form. writeTo always sends a fixed core of fields and skips the optional ones
 * when they are empty or not positive. createCall wraps the HTTP result in UserUpdateLoader, whose
 * parseBody delegates to load. load maps the top-level JSON object through JsonUtils.parseObject
 * into a UserUpdateResponse.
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

public class UserUpdateApi {

    public static class UserUpdateResponse extends ApiResult {
        public final UserTransportEntity user;

        public UserUpdateResponse(UserTransportEntity user) {
            this.user = user;
        }

    }

    public static class UserUpdateLoader extends JsonResultParser {

        @Override
        protected Object parseBody() throws JSONException {
            return load();
        }

        public UserUpdateLoader(JsonHttpResult httpResult) {
            super(httpResult);
        }

        protected UserUpdateResponse load() throws JSONException {
            UserTransportEntity entity = JsonUtils.parseObject(httpResult.getJsonObject(),
                    UserTransportEntity.jsonCreator);
            return new UserUpdateResponse(entity);
        }
    }

    @HttpConfig(httpMethodType = HttpMethodType.POST, needToken = false)
    public static class UpdateUserRequest extends ApiRequest<UserUpdateResponse> {
        /**
         * Used only in the path and never written into the body.
         */
        private final long userId;
        private final String udId;
        private final String device;
        private final int os;
        private final String osVersion;
        private final String pushToken;
        private final String fbId;
        private final String fbName;
        private final String appVersion;
        private final long discountId;
        private final int gender;
        private final String name;
        private final long imageId;
        private final String refCode;

        /**
         * Passes "" as refCode to the full constructor, so ref_code is left out of the body.
         */
        public UpdateUserRequest(long userId, String udId, String device, int os,
                                 String osVersion, String pushToken, String fbId, String fbName,
                                 String appVersion, long discountId, String name, int gender, long imageId) {
            this(userId, udId, device, os, osVersion, pushToken, fbId, fbName,
                    appVersion, discountId,  name, gender, imageId, "");
        }

        /**
         * Takes name before gender, although the fields list gender first, so callers must match
         * the parameter order rather than the field order.
         */
        public UpdateUserRequest(long userId, String udId, String device, int os,
                                 String osVersion, String pushToken, String fbId, String fbName,
                                 String appVersion, long discountId, String name, int gender,
                                 long imageId,  String refCode) {
            this.userId = userId;
            this.udId = udId;
            this.device = device;
            this.os = os;
            this.osVersion = osVersion;
            this.pushToken = pushToken;
            this.fbId = fbId;
            this.fbName = fbName;
            this.appVersion = appVersion;
            this.discountId = discountId;
            this.gender = gender;
            this.name = name;
            this.imageId = imageId;
            this.refCode = refCode;
        }

        /**
         * Fills in name "", gender -1 and imageId 0. writeTo's guards skip all three, so this form
         * never sends name, gender or image_id.
         */
        public UpdateUserRequest(long userId, String udId, String device, int os, String osVersion,
                                 String pushToken, String fbId,
                                 String fbName, String appVersion, long discountId, String refCode) {
            this(userId, udId, device, os, osVersion, pushToken, fbId, fbName, appVersion,
                    discountId, "", -1, 0, refCode);
        }

        @Override
        public String getPath() {
            return "user/" + userId;
        }

        @Override
        public void writeTo(Serializer<?> serializer) {
            // ud_id, device, os, os_ver and app_ver are always written; every other field below is
            // written only when it counts as set.
            serializer.add("ud_id", udId, true);
            serializer.add("device", device, true);
            serializer.add("os", os, true);
            serializer.add("os_ver", osVersion, true);
            if (!TextUtils.isEmpty(pushToken)) {
                serializer.add("push_token", pushToken, true);
            }
            if (!TextUtils.isEmpty(fbId)) {
                serializer.add("fb_id", fbId, true);
            }
            if (!TextUtils.isEmpty(fbName)) {
                serializer.add("fb_name", fbName, true);
            }
            serializer.add("app_ver", appVersion, true);
            // Numeric fields count as set only when greater than zero. For example, discountId 0
            // or -5 is omitted, while discountId 12 is sent as discount_id 12.
            if(discountId > 0){
                serializer.add("discount_id", discountId, true);
            }
            if(imageId > 0) {
                serializer.add("image_id", imageId, true);
            }
            // gender -1, as filled in by the short constructor, and gender 0 are both omitted.
            if(gender > 0) {
                serializer.add("gender", gender, true);
            }
            // Strings are omitted when null or "", so this request can't send an empty name or
            // ref_code.
            if(!TextUtils.isEmpty(name)) {
                serializer.add("name", name, true);
            }
            if(!TextUtils.isEmpty(refCode)) {
                serializer.add("ref_code", refCode, true);
            }
        }

        @Override
        protected JsonResultParser<UserUpdateResponse> createCall(JsonHttpResult httpResult) {
            return new UserUpdateLoader(httpResult);
        }
    }

}
