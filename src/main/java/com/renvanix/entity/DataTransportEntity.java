/*
 * Holds a simple entity with id, version, order and a name, read from JSON or a Parcel in a fixed
 * field order.
 */
package com.renvanix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class DataTransportEntity extends BaseTransportEntity implements Parcelable {

    public static final Creator<DataTransportEntity> CREATOR = new Creator<DataTransportEntity>() {
        @Override
        public DataTransportEntity createFromParcel(Parcel in) {
            return new DataTransportEntity(in);
        }

        @Override
        public DataTransportEntity[] newArray(int size) {
            return new DataTransportEntity[size];
        }
    };
    public static final EntityFactory<DataTransportEntity> JSON_CREATOR
            = new EntityFactory<DataTransportEntity>() {
        @Override
        public DataTransportEntity parse(JSONObject p) {
            return new DataTransportEntity(p);
        }

        @Override
        public DataTransportEntity[] createArray(int size) {
            return new DataTransportEntity[size];
        }
    };

    public final long id;
    public final int version;
    public final int order;
    public final String name;

    public DataTransportEntity(JSONObject p) {
        id = getLong(p, "id");
        version = getInt(p, "ver");
        order = getInt(p, "order");
        // Keeps only the name in the device language at parse time, falling back to English; it is
        // null when "name" is missing, and a later language change is not reflected.
        name = getLocalizedString(p, "name");

    }

    /**
     * Fields are read in the order writeToParcel writes them; writeString and readString carry a
     * null name through.
     */
    public DataTransportEntity(Parcel in) {
        id = in.readLong();
        version = in.readInt();
        order = in.readInt();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(version);
        dest.writeInt(order);
        dest.writeString(name);
    }

}
