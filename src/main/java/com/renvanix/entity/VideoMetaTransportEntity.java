/*
 * Holds one piece of video metadata: an info text resolved from the localized "info" member and an
 * integer "timestamp", both private. It is built from JSON through jsonCreator and copied through
 * a Parcel via CREATOR.
 */
package com.renvanix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class VideoMetaTransportEntity extends BaseTransportEntity implements Parcelable {

    private final String info;
    private final int timestamp;

    public VideoMetaTransportEntity(JSONObject from) {
        // getLocalizedString yields a plain String at parse time, so the parcel carries only that
        // resolved text.
        info = getLocalizedString(from, "info");
        timestamp = getInt(from, "timestamp");
    }

    /**
     * Reads the string and then the int, in writeToParcel's order.
     */
    public VideoMetaTransportEntity(Parcel in) {
        info = in.readString();
        timestamp = in.readInt();
    }

    public static final Parcelable.Creator<VideoMetaTransportEntity> CREATOR = new Parcelable.Creator<VideoMetaTransportEntity>() {
        @Override
        public VideoMetaTransportEntity createFromParcel(Parcel in) {
            return new VideoMetaTransportEntity(in);
        }

        @Override
        public VideoMetaTransportEntity[] newArray(int size) {
            return new VideoMetaTransportEntity[size];
        }
    };

    public static final EntityFactory<VideoMetaTransportEntity> jsonCreator = new EntityFactory<VideoMetaTransportEntity>() {
        @Override
        public VideoMetaTransportEntity parse(JSONObject json) {
            return new VideoMetaTransportEntity(json);
        }

        @Override
        public VideoMetaTransportEntity[] createArray(int size) {
            return new VideoMetaTransportEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(info);
        dest.writeInt(timestamp);
    }
}
