/*
 * Carries a version number from "ver" and a record id from "id", read from JSON through PARSER or
 * restored from a Parcel through CREATOR.
 */
package com.renvanix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class VersionTransportEntity extends BaseTransportEntity {

    public final int version;
    public final long versionId;

    public VersionTransportEntity(JSONObject from) {
        version = getInt(from, "ver");
        versionId = getLong(from, "id");
    }

    /**
     * Order matters: the int version comes first, then the long versionId. Reading the long first
     * would consume the int's bytes plus four more and misalign both fields.
     */
    public VersionTransportEntity(Parcel in) {
        version = in.readInt();
        versionId = in.readLong();
    }

    public static final Parcelable.Creator<VersionTransportEntity> CREATOR = new Parcelable.Creator<VersionTransportEntity>() {
        @Override
        public VersionTransportEntity createFromParcel(Parcel in) {
            return new VersionTransportEntity(in);
        }

        @Override
        public VersionTransportEntity[] newArray(int size) {
            return new VersionTransportEntity[size];
        }
    };

    /**
     * PARSER builds single instances or arrays from JSON for code that holds only an
     * EntityFactory.
     */
    public static final EntityFactory<VersionTransportEntity> PARSER = new EntityFactory<VersionTransportEntity>() {
        @Override
        public VersionTransportEntity parse(JSONObject json) {
            return new VersionTransportEntity(json);
        }

        @Override
        public VersionTransportEntity[] createArray(int size) {
            return new VersionTransportEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(version);
        dest.writeLong(versionId);
    }
}
