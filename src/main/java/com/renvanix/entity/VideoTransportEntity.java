/*
 * Holds two URL entities and a camera number for a video, built either from a JSON object or from
 * a Parcel so it can pass between Android components. The JSON constructor fills the fields
 * through base-class helpers. writeToParcel and the Parcel constructor must handle url, frame and
 * camera in the same order. CREATOR serves Android unparceling, and JSON_CREATOR lets generic
 * parsing code build single entities or arrays of them.
 */
package com.renvanix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoTransportEntity extends BaseTransportEntity implements Parcelable {
    public final UrlTransportEntity url;

    public final UrlTransportEntity frame;

    public final int camera;

    public VideoTransportEntity(JSONObject json) throws JSONException {
        super();
        url = parseEntity(json, "url", UrlTransportEntity.jsonCreator);
        frame = parseEntity(json, "frame", UrlTransportEntity.jsonCreator);
        camera = getInt(json, "camera");
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeParcelable records each nested entity's class along with its data, so the reader
        // can rebuild it using UrlTransportEntity's class loader.
        out.writeParcelable(url, flags);

        out.writeParcelable(frame, flags);
        out.writeInt(camera);
    }

    public static final Parcelable.Creator<VideoTransportEntity> CREATOR
            = new Parcelable.Creator<VideoTransportEntity>() {
        @Override
        public VideoTransportEntity createFromParcel(Parcel in) {
            return new VideoTransportEntity(in);
        }

        @Override
        public VideoTransportEntity[] newArray(int size) {
            return new VideoTransportEntity[size];
        }
    };

    public static final EntityFactory<VideoTransportEntity> JSON_CREATOR
            = new EntityFactory<VideoTransportEntity>() {
        @Override
        public VideoTransportEntity parse(JSONObject jsonObject) throws JSONException {
            return new VideoTransportEntity(jsonObject);
        }

        @Override
        public VideoTransportEntity[] createArray(int size) {
            return new VideoTransportEntity[size];
        }
    };

    /**
     * Reads url, frame and camera in exactly the order writeToParcel wrote them; changing the
     * order on either side shifts every later value.
     */
    public VideoTransportEntity(Parcel in) {
        url = in.readParcelable(UrlTransportEntity.class.getClassLoader());
        frame = in.readParcelable(UrlTransportEntity.class.getClassLoader());
        camera = in.readInt();
    }
}
