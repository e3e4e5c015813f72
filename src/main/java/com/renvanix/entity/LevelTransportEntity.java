/*
 * Represents a level parsed from JSON on top of the DataTransportEntity base. It adds a purchase
 * id, an active flag and a localized name, and when parcelled it writes and reads the base part
 * before its own fields.
 */
package com.renvanix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvanix.util.TransportLocalString;

import org.json.JSONObject;

/**
 * Class to transport level data.
 */
public class LevelTransportEntity extends DataTransportEntity implements Parcelable {
    public final String iapId;
    public final boolean active;
    public final TransportLocalString localName;

    /**
     * The base constructor consumes levelJSON first, and then the three level keys are read from
     * the same object.
     */
    public LevelTransportEntity(JSONObject levelJSON) {
        super(levelJSON);
        iapId = getString(levelJSON, "iap_id");
        active = getBoolean(levelJSON, "active");
        localName = getLocalString(levelJSON, "name");
    }

    /**
     * Everything after the DataTransportEntity part is read in this order: iapId, active, then
     * localName.
     */
    public LevelTransportEntity(Parcel in) {
        super(in);
        iapId = in.readString();
        // Booleans travel as ints: writeToParcel stores 1 for true and 0 for false, and any other
        // value reads back as false.
        active = in.readInt() == 1;
        localName = in.readParcelable(TransportLocalString.class.getClassLoader());
    }

    /**
     * Writes the inherited fields, then the level fields in the order the Parcel constructor reads
     * them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(iapId);
        dest.writeInt(active ? 1 : 0);
        dest.writeParcelable(localName, flags);
    }

    public static final Creator<LevelTransportEntity> CREATOR = new Creator<LevelTransportEntity>() {
        @Override
        public LevelTransportEntity createFromParcel(Parcel in) {
            return new LevelTransportEntity(in);
        }

        @Override
        public LevelTransportEntity[] newArray(int size) {
            return new LevelTransportEntity[size];
        }
    };

    /**
     * Exposes the JSON constructor as an EntityFactory. Unlike the other parse methods here, this
     * one declares no JSONException, and createArray returns a typed LevelTransportEntity[].
     */
    public static final EntityFactory<LevelTransportEntity> PARSER =
            new EntityFactory<LevelTransportEntity>() {
                @Override
                public LevelTransportEntity parse(JSONObject jsonObject) {
                    return new LevelTransportEntity(jsonObject);
                }

                @Override
                public LevelTransportEntity[] createArray(int size) {
                    return new LevelTransportEntity[size];
                }
            };


}
