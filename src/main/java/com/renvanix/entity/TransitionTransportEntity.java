/*
 * Describes a transition between two points, pointFrom and pointTo. It holds male and female video
 * lists, video metadata entries, a voice string for each gender, a localized description and
 * timing values. The JSON constructor builds the nested arrays through parseEntityArray with each
 * element type's factory. The Parcel path stores those arrays as Parcelable arrays. writeToParcel
 * and the Parcel constructor share one field order, and each nested type must read back exactly
 * what it writes.
 */
package com.renvanix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TransitionTransportEntity extends BaseTransportEntity implements Parcelable {

    public final VideoTransportEntity[] maleVideos;
    public final long transitionId;
    public final int version;
    public final long pointTo;
    public final long pointFrom;
    public final VideoMetaTransportEntity[] videoMeta;
    public final VideoTransportEntity[] femaleVideos;
    public final String femaleVoice;
    public final String maleVoice;
    public final String description;
    public final int defaultComplexity;
    public final int duration;
    public final int size;

    public TransitionTransportEntity(JSONObject from) throws JSONException {
        // Each nested array is built by parseEntityArray with the element type's own factory.
        // Videos use VideoTransportEntity.JSON_CREATOR while metadata uses
        // VideoMetaTransportEntity.jsonCreator, because the two classes name their factory fields
        // differently.
        maleVideos = parseEntityArray(from, "videos_m", VideoTransportEntity.JSON_CREATOR);
        transitionId = getLong(from, "id");
        version = getInt(from, "ver");
        pointTo = getLong(from, "point_to");
        pointFrom = getLong(from, "point_from");
        videoMeta = parseEntityArray(from, "video_meta", VideoMetaTransportEntity.jsonCreator);
        femaleVideos = parseEntityArray(from, "videos_f", VideoTransportEntity.JSON_CREATOR);
        femaleVoice = getString(from, "voice_f");
        maleVoice = getString(from, "voice_m");
        // The description is resolved to a plain String at parse time, so only that text, not a
        // TransportLocalString, travels through the parcel.
        description = getLocalizedString(from, "desc");
        defaultComplexity = getInt(from, "default_complex");
        duration = getInt(from, "duration");
        size = getInt(from, "size");
    }

    public TransitionTransportEntity(Parcel in) {
        // readParcelableArray returns a Parcelable[], which cannot be cast to
        // VideoTransportEntity[]. The result is therefore passed to toTypedArray together with the
        // target array class to get the field's declared type.
        maleVideos = toTypedArray(in.readParcelableArray(VideoTransportEntity.class.getClassLoader()), VideoTransportEntity[].class);
        transitionId = in.readLong();
        version = in.readInt();
        pointTo = in.readLong();
        pointFrom = in.readLong();
        videoMeta = toTypedArray(in.readParcelableArray(VideoMetaTransportEntity.class.getClassLoader()), VideoMetaTransportEntity[].class);
        femaleVideos = toTypedArray(in.readParcelableArray(VideoTransportEntity.class.getClassLoader()), VideoTransportEntity[].class);
        femaleVoice = in.readString();
        maleVoice = in.readString();
        description = in.readString();
        defaultComplexity = in.readInt();
        duration = in.readInt();
        size = in.readInt();
    }

    public static final Parcelable.Creator<TransitionTransportEntity> CREATOR = new Parcelable.Creator<TransitionTransportEntity>() {
        @Override
        public TransitionTransportEntity createFromParcel(Parcel in) {
            return new TransitionTransportEntity(in);
        }

        @Override
        public TransitionTransportEntity[] newArray(int size) {
            return new TransitionTransportEntity[size];
        }
    };

    public static final EntityFactory<TransitionTransportEntity> PARSER = new EntityFactory<TransitionTransportEntity>() {
        @Override
        public TransitionTransportEntity parse(JSONObject json) throws JSONException {
            return new TransitionTransportEntity(json);
        }

        @Override
        public TransitionTransportEntity[] createArray(int size) {
            return new TransitionTransportEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Three Parcelable arrays are interleaved with the scalars: maleVideos comes first, and
        // videoMeta and femaleVideos come after the point ids. The Parcel constructor reads them
        // at these positions with the matching class loaders.
        dest.writeParcelableArray(maleVideos, flags);
        dest.writeLong(transitionId);
        dest.writeInt(version);
        dest.writeLong(pointTo);
        dest.writeLong(pointFrom);
        dest.writeParcelableArray(videoMeta, flags);
        dest.writeParcelableArray(femaleVideos, flags);
        // femaleVoice comes before maleVoice here and in the Parcel constructor; swapping only one
        // side would silently exchange the two strings.
        dest.writeString(femaleVoice);
        dest.writeString(maleVoice);
        dest.writeString(description);
        dest.writeInt(defaultComplexity);
        dest.writeInt(duration);
        dest.writeInt(size);
    }
}
