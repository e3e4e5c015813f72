/*
 * Holds a single token read from JSON or from a Parcel, so a forum media object can travel between
 * Android components. Its one string goes out in writeToParcel and comes back in the Parcel
 * constructor. CREATOR serves Android unparceling, and JSON_CREATOR lets generic parsing code
 * build instances or arrays.
 */
package com.renvanix.entity.forum;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvanix.entity.BaseTransportEntity;

import org.json.JSONObject;

public class MediaObjectTransportEntity extends BaseTransportEntity {

    public final String token;

    public MediaObjectTransportEntity(JSONObject json) {
        token = getString(json, "token");
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(token);
    }

    public static final Parcelable.Creator<MediaObjectTransportEntity> CREATOR
            = new Parcelable.Creator<MediaObjectTransportEntity>() {
        @Override
        public MediaObjectTransportEntity createFromParcel(Parcel in) {
            return new MediaObjectTransportEntity(in);
        }

        @Override
        public MediaObjectTransportEntity[] newArray(int size) {
            return new MediaObjectTransportEntity[size];
        }
    };

    public static final EntityFactory<MediaObjectTransportEntity> JSON_CREATOR
            = new EntityFactory<MediaObjectTransportEntity>() {
        @Override
        public MediaObjectTransportEntity parse(JSONObject jsonObject) {
            return new MediaObjectTransportEntity(jsonObject);
        }

        @Override
        public MediaObjectTransportEntity[] createArray(int size) {
            return new MediaObjectTransportEntity[size];
        }
    };

    public MediaObjectTransportEntity(Parcel in) {
        token = in.readString();
    }
}
