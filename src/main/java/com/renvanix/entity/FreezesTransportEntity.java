/*
 * Holds a duration and a complexity value parsed from JSON or restored from a Parcel.
 */
package com.renvanix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class FreezesTransportEntity extends BaseTransportEntity implements Parcelable {

    public final long duration;
    public final int complexity;
    public static final Creator<FreezesTransportEntity> CREATOR = new Creator<FreezesTransportEntity>() {
        @Override
        public FreezesTransportEntity createFromParcel(Parcel in) {
            return new FreezesTransportEntity(in);
        }

        @Override
        public FreezesTransportEntity[] newArray(int size) {
            return new FreezesTransportEntity[size];
        }
    };
    public static final EntityFactory<FreezesTransportEntity> JSON_CREATOR =
            new EntityFactory<FreezesTransportEntity>() {
                @Override
                public FreezesTransportEntity parse(JSONObject p) {
                    return new FreezesTransportEntity(p);
                }

                @Override
                public FreezesTransportEntity[] createArray(int size) {
                    return new FreezesTransportEntity[size];
                }
            };

    /**
     * Missing keys give 0 for both fields, since the base helpers use optLong and optInt.
     */
    public FreezesTransportEntity(JSONObject p) {
        duration = getLong(p, "duration");
        complexity = getInt(p, "complexity");
    }

    /**
     * Reads a long then an int, mirroring writeToParcel; changing the type of either field means
     * changing both methods, since a long and an int take different space in the parcel.
     */
    public FreezesTransportEntity(Parcel in) {
        duration = in.readLong();
        complexity = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(duration);
        dest.writeInt(complexity);
    }

}
