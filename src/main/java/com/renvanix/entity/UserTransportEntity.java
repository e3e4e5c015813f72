/*
 * Holds a user's ids, an API key and a nested AppKeyTransportEntity parsed from the "app_key"
 * member. The JSON constructor and jsonCreator declare JSONException. CREATOR and writeToParcel
 * move the same four fields through a Parcel in one shared order.
 */
package com.renvanix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserTransportEntity extends BaseTransportEntity {

    public final AppKeyTransportEntity appKey;
    public final long userId;
    public final long keyId;
    public final String apiKey;

    public UserTransportEntity(JSONObject fromJson) throws JSONException {
        // The nested key is parsed by parseEntity with AppKeyTransportEntity's own factory.
        appKey = parseEntity(fromJson, "app_key", AppKeyTransportEntity.JSON_CREATOR);
        userId = getLong(fromJson, "id");
        // keyId comes from "key_id", separate from the user's own "id" read above.
        keyId = getLong(fromJson, "key_id");
        apiKey = getString(fromJson, "api_key");
    }

    public UserTransportEntity(Parcel in) {
        // appKey comes first in the parcel, as a nested Parcelable read with its own class loader,
        // followed by userId, keyId and apiKey in the order writeToParcel writes them.
        appKey = in.readParcelable(AppKeyTransportEntity.class.getClassLoader());
        userId = in.readLong();
        keyId = in.readLong();
        apiKey = in.readString();
    }

    public static final Parcelable.Creator<UserTransportEntity> CREATOR = new Parcelable.Creator<UserTransportEntity>() {
        @Override
        public UserTransportEntity createFromParcel(Parcel in) {
            return new UserTransportEntity(in);
        }

        @Override
        public UserTransportEntity[] newArray(int size) {
            return new UserTransportEntity[size];
        }
    };

    public static final EntityFactory<UserTransportEntity> jsonCreator = new EntityFactory<UserTransportEntity>() {
        @Override
        public UserTransportEntity parse(JSONObject json) throws JSONException {
            return new UserTransportEntity(json);
        }

        @Override
        public UserTransportEntity[] createArray(int size) {
            return new UserTransportEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(appKey, flags);
        dest.writeLong(userId);
        dest.writeLong(keyId);
        dest.writeString(apiKey);
    }
}
