/*
 * Describes one track. The outer "id" becomes trackId, while the content id, timing, order,
 * purchase id, demo URL, localized name, version, type and URL come from the nested "object"
 * member. Parsing goes through the constructor or the jsonCreator factory. Parcel transport goes
 * through CREATOR and writeToParcel, which share one field order. loadedAt records when this
 * device parsed the JSON and is then carried unchanged through parcels.
 */
package com.renvanix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvanix.util.TransportLocalString;

import org.json.JSONObject;

public class TrackTransportEntity extends BaseTransportEntity implements Parcelable {

    public final long trackId;
    public final long contentId;
    public final int duration;
    public final int order;
    public final long loadedAt;
    public final int demoDuration;
    public final String iapId;
    public final String demoUrl;
    public final TransportLocalString name;
    public final int version;
    public final int type;
    public final String url;

    public TrackTransportEntity(JSONObject from) {
        trackId = from.optLong("id");
        // Unlike SocialActivityEntity, this has no fallback: the JSON must contain an "object"
        // member, because optJSONObject returns null when it is absent and the next line
        // dereferences the result.
        JSONObject obj = from.optJSONObject("object");
        contentId = obj.optLong("id");
        duration = obj.optInt("duration");
        order = obj.optInt("order");
        // Set from the local clock in milliseconds, not from the response, so two parses of the
        // same JSON get different values.
        loadedAt = System.currentTimeMillis();
        demoDuration = obj.optInt("demo_duration");
        iapId = getStringOrEmpty(obj, "iap_id", true);
        demoUrl = getString(obj, "demo_url");
        name = getLocalString(obj, "name");
        version = obj.optInt("ver");
        type = obj.optInt("type");
        url = getString(obj, "url");
    }

    public TrackTransportEntity(Parcel in) {
        trackId = in.readLong();
        contentId = in.readLong();
        duration = in.readInt();
        order = in.readInt();
        // Restoring loadedAt from the parcel keeps the original parse time instead of taking a new
        // timestamp.
        loadedAt = in.readLong();
        demoDuration = in.readInt();
        iapId = in.readString();
        demoUrl = in.readString();
        // name is nested as a Parcelable and must be read with TransportLocalString's class
        // loader, in the same position where writeToParcel puts it.
        name = in.readParcelable(TransportLocalString.class.getClassLoader());
        version = in.readInt();
        type = in.readInt();
        url = in.readString();
    }

    public static final Parcelable.Creator<TrackTransportEntity> CREATOR = new Parcelable.Creator<TrackTransportEntity>() {
        @Override
        public TrackTransportEntity createFromParcel(Parcel in) {
            return new TrackTransportEntity(in);
        }

        @Override
        public TrackTransportEntity[] newArray(int size) {
            return new TrackTransportEntity[size];
        }
    };

    public static final EntityFactory<TrackTransportEntity> jsonCreator = new EntityFactory<TrackTransportEntity>() {
        @Override
        public TrackTransportEntity parse(JSONObject json) {
            return new TrackTransportEntity(json);
        }

        @Override
        public TrackTransportEntity[] createArray(int size) {
            return new TrackTransportEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(trackId);
        dest.writeLong(contentId);
        dest.writeInt(duration);
        dest.writeInt(order);
        dest.writeLong(loadedAt);
        dest.writeInt(demoDuration);
        dest.writeString(iapId);
        dest.writeString(demoUrl);
        dest.writeParcelable(name, flags);
        dest.writeInt(version);
        dest.writeInt(type);
        dest.writeString(url);
    }
}
