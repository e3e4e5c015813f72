/*
 * Holds one album parsed from a server JSON object and lets it travel between Android components
 * as a Parcelable. The JSON constructor reads each field through the base class helpers, localized
 * texts become TransportLocalString, and image entries are built by the URL entity factory. The
 * Parcel constructor and writeToParcel must keep exactly the same field order.
 */
package com.renvanix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvanix.util.TransportLocalString;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumTransportEntity extends BaseTransportEntity implements Parcelable {
    
    /**
     * Factory the base class parsers use to build albums and typed album arrays from JSON.
     */
    public static final EntityFactory<AlbumTransportEntity> JSON_CREATOR =
            new EntityFactory<AlbumTransportEntity>() {
                @Override
                public AlbumTransportEntity parse(JSONObject p)
                        throws JSONException {
                    return new AlbumTransportEntity(p);
                }

                @Override
                public AlbumTransportEntity[] createArray(int size) {
                    return new AlbumTransportEntity[size];
                }
            };

    public final long id;
    public final int duration;
    public final TransportLocalString description;
    public final int order;
    public final long fetchTime;
    public final String iapId;
    public final TransportLocalString name;
    public final long[] trackIds;
    public final UrlTransportEntity[] images;
    public final int version;

    public AlbumTransportEntity(JSONObject p) throws JSONException {
        id = p.optLong("id");
        duration = p.optInt("duration");
        description = getLocalString(p, "desc");
        order = p.optInt("order");
        // Records the parse time on the device clock; it is carried through the parcel, so an
        // unparcelled copy keeps the original fetch time.
        fetchTime = System.currentTimeMillis();
        // An iap_id equal to "NULL" in any letter case is stored as an empty string.
        iapId = getStringOrEmpty(p, "iap_id", true);
        name = getLocalString(p, "name");
        trackIds = getLongArray(p, "track_ids");
        images = parseEntityArray(p, "images", UrlTransportEntity.jsonCreator);
        version = p.optInt("ver");
    }

    protected AlbumTransportEntity(Parcel in) {
        id = in.readLong();
        duration = in.readInt();
        description = in.readParcelable(TransportLocalString.class.getClassLoader());
        order = in.readInt();
        fetchTime = in.readLong();
        iapId = in.readString();
        name = in.readParcelable(TransportLocalString.class.getClassLoader());
        // The length written just before the array sizes it, and readLongArray then fills it; both
        // reads must stay in this order.
        trackIds = new long[in.readInt()];
        in.readLongArray(trackIds);
        // The untyped Parcelable[] is copied into a UrlTransportEntity[] so it can be assigned to
        // the field.
        images = toUrlArray(in.readParcelableArray(UrlTransportEntity.class.getClassLoader()));
        version = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(duration);
        dest.writeParcelable(description, flags);
        dest.writeInt(order);
        dest.writeLong(fetchTime);
        dest.writeString(iapId);
        dest.writeParcelable(name, flags);
        dest.writeInt(trackIds.length);
        dest.writeLongArray(trackIds);
        dest.writeParcelableArray(images, flags);
        dest.writeInt(version);
    }


    public static final Creator<AlbumTransportEntity> CREATOR = new Creator<AlbumTransportEntity>() {
        @Override
        public AlbumTransportEntity createFromParcel(Parcel in) {
            return new AlbumTransportEntity(in);
        }

        @Override
        public AlbumTransportEntity[] newArray(int size) {
            return new AlbumTransportEntity[size];
        }
    };

}
