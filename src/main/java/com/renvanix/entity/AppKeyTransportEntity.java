/*
 * Holds five string values from a server JSON object and copies them through a Parcel. Each JSON
 * key is read with getString, so a missing key becomes an empty string and a literal "NULL" is
 * kept as it is. The fields are private and final, so the object cannot change once built.
 */
package com.renvanix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AppKeyTransportEntity extends BaseTransportEntity implements Parcelable {
    
    public static final Creator<AppKeyTransportEntity> CREATOR = new Creator<AppKeyTransportEntity>() {
        @Override
        public AppKeyTransportEntity createFromParcel(Parcel in) {
            return new AppKeyTransportEntity(in);
        }

        @Override
        public AppKeyTransportEntity[] newArray(int size) {
            return new AppKeyTransportEntity[size];
        }
    };
    public static final EntityFactory<AppKeyTransportEntity> JSON_CREATOR =
            new EntityFactory<AppKeyTransportEntity>() {
                @Override
                public AppKeyTransportEntity parse(JSONObject p) {
                    return new AppKeyTransportEntity(p);
                }

                @Override
                public AppKeyTransportEntity[] createArray(int size) {
                    return new AppKeyTransportEntity[size];
                }
            };
    private final String transitionsUpdateTimestamp;
    private final String pointsUpdate;
    private final String id;
    private final String transitionsUpdate;
    private final String pointsUpdateTimestamp;

    /**
     * Both timestamps are kept as the raw strings from the server; nothing here parses them into
     * times.
     */
    public AppKeyTransportEntity(JSONObject p) {
        transitionsUpdateTimestamp = getString(p, "transitions_update_timestamp");
        pointsUpdate = getString(p, "points_update");
        id = getString(p, "id");
        transitionsUpdate=getString(p, "transitions_update");
        pointsUpdateTimestamp=getString(p, "points_update_timestamp");
    }

    /**
     * Reads the strings back in the same order writeToParcel writes them; adding a field means
     * changing both places at the same position.
     */
    public AppKeyTransportEntity(Parcel in) {
        transitionsUpdateTimestamp=in.readString();
        pointsUpdate=in.readString();
        id=in.readString();
        transitionsUpdate=in.readString();
        pointsUpdateTimestamp=in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(transitionsUpdateTimestamp);
        dest.writeString(pointsUpdate);
        dest.writeString(id);
        dest.writeString(transitionsUpdate);
        dest.writeString(pointsUpdateTimestamp);
    }


}
