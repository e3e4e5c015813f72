/*
 * Holds a pose parsed from JSON and parcels it field by field. A pose has localized texts, female
 * and male image and video arrays, video-meta and freeze sub-entities, and several id lists that
 * link it to other records. The JSON constructor reads keys through the inherited helpers and
 * through parseEntityArray with each sub-entity's factory. For the Parcel round trip, sub-entity
 * arrays go out through writeParcelableArray and come back through toTypedArray, which is handed
 * the concrete array class. Long arrays are stored as an explicit count followed by
 * writeLongArray, and the reader allocates from that count before readLongArray fills the array.
 */
package com.renvanix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvanix.util.TransportLocalString;

import org.json.JSONException;
import org.json.JSONObject;

public class PoseTransportEntity extends BaseTransportEntity implements Parcelable {

    public final String cleaning;
    public final TransportLocalString description;
    public final TransportLocalString instruction;
    public final UrlTransportEntity[] imagesFemale;
    public final UrlTransportEntity[] imagesMale;
    public final TransportLocalString food;
    public final VideoMetaTransportEntity[] videoMeta;
    public final long[] nexts;
    public final boolean isFree;
    public final long levelId;
    public final TransportLocalString shortName;
    public final long id;
    public final String voiceFemale;
    public final String voiceMale;
    public final VideoTransportEntity[] videosMale;
    public final int version;
    public final FreezesTransportEntity[] freezes;
    public final VideoTransportEntity[] videosFemale;
    public final int symmetric;
    public final TransportLocalString schedule;
    public final TransportLocalString caveats;
    public final long[] prevs;
    public final TransportLocalString name;
    public final long[] typeIds;
    public final long[] benefitIds;
    public final long[] contraIds;
    public final int order;
    public final boolean active;
    public final long twin;
    public final int defaultCamera;
    public final int startOrder;

    /**
     * Unlike LessonTransportEntity, there is no unwrapping of an "object" node. cleaning comes
     * from getLocalizedString as a String, while food, caveats and the other texts stay
     * TransportLocalString values.
     */
    public PoseTransportEntity(JSONObject poseJSON) throws JSONException {
        cleaning = getLocalizedString(poseJSON, "cleaning");
        description = getLocalString(poseJSON, "desc");
        instruction = getLocalString(poseJSON, "inst");
        imagesFemale = parseEntityArray(poseJSON, "images_f", UrlTransportEntity.JSON_CREATOR);
        imagesMale = parseEntityArray(poseJSON, "images_m", UrlTransportEntity.JSON_CREATOR);
        food = getLocalString(poseJSON, "food");
        videoMeta = parseEntityArray(poseJSON, "video_meta", VideoMetaTransportEntity.jsonCreator);
        nexts = getLongArray(poseJSON, "nexts");
        isFree = getBoolean(poseJSON, "is_free");
        levelId = getLong(poseJSON, "level_id");
        shortName = getLocalString(poseJSON, "sname");
        id = getLong(poseJSON, "id");
        voiceFemale = getString(poseJSON, "voice_f");
        voiceMale = getString(poseJSON, "voice_m");
        videosMale = parseEntityArray(poseJSON, "videos_m", VideoTransportEntity.JSON_CREATOR);
        version = getInt(poseJSON, "ver");
        freezes = parseEntityArray(poseJSON, "freezes", FreezesTransportEntity.JSON_CREATOR);
        videosFemale = parseEntityArray(poseJSON, "videos_f", VideoTransportEntity.JSON_CREATOR);
        schedule = getLocalString(poseJSON, "schedule");
        caveats = getLocalString(poseJSON, "caveats");
        name = getLocalString(poseJSON, "name");
        typeIds = getLongArray(poseJSON, "type_ids");
        symmetric = getInt(poseJSON, "symmetric");
        prevs = getLongArray(poseJSON, "prevs");
        benefitIds = getLongArray(poseJSON, "benefit_ids");
        contraIds = getLongArray(poseJSON, "contra_ids");
        order = getInt(poseJSON, "order");
        defaultCamera = getInt(poseJSON, "default_camera");
        active = getBoolean(poseJSON, "active");
        twin = getLong(poseJSON, "twin");
        startOrder = getInt(poseJSON, "start_order");
    }

    /**
     * Mirror of writeToParcel: each field is read at the position where it was written. For
     * example, a nexts array of three ids is written as the count 3 followed by writeLongArray's
     * own data. Here new long[3] is allocated, and readLongArray checks its stored length against
     * that array and copies the three values in.
     */
    public PoseTransportEntity(Parcel in) {
        cleaning = in.readString();
        description = in.readParcelable(TransportLocalString.class.getClassLoader());
        instruction = in.readParcelable(TransportLocalString.class.getClassLoader());
        // readParcelableArray returns a Parcelable[]. toTypedArray is handed
        // UrlTransportEntity[].class so the result can be assigned to the typed field, and the
        // same pattern repeats for every sub-entity array below.
        imagesFemale = toTypedArray(in.readParcelableArray(UrlTransportEntity.class.getClassLoader()), UrlTransportEntity[].class);
        imagesMale = toTypedArray(in.readParcelableArray(UrlTransportEntity.class.getClassLoader()), UrlTransportEntity[].class);
        food = in.readParcelable(TransportLocalString.class.getClassLoader());
        videoMeta = toTypedArray(in.readParcelableArray(VideoMetaTransportEntity.class.getClassLoader()), VideoMetaTransportEntity[].class);
        // The count read here is the one writeToParcel stores just before writeLongArray. The
        // array is sized from it and then filled.
        nexts = new long[in.readInt()];
        in.readLongArray(nexts);
        isFree = in.readInt() == 1;
        levelId = in.readLong();
        shortName = in.readParcelable(TransportLocalString.class.getClassLoader());
        id = in.readLong();
        voiceFemale = in.readString();
        voiceMale = in.readString();
        videosMale = toTypedArray(in.readParcelableArray(VideoTransportEntity.class.getClassLoader()), VideoTransportEntity[].class);
        version = in.readInt();
        freezes = toTypedArray(in.readParcelableArray(FreezesTransportEntity.class.getClassLoader()), FreezesTransportEntity[].class);
        videosFemale = toTypedArray(in.readParcelableArray(VideoTransportEntity.class.getClassLoader()), VideoTransportEntity[].class);
        schedule = in.readParcelable(TransportLocalString.class.getClassLoader());
        caveats = in.readParcelable(TransportLocalString.class.getClassLoader());
        name = in.readParcelable(TransportLocalString.class.getClassLoader());
        typeIds = new long[in.readInt()];
        in.readLongArray(typeIds);
        symmetric = in.readInt();
        prevs = new long[in.readInt()];
        in.readLongArray(prevs);
        benefitIds = new long[in.readInt()];
        in.readLongArray(benefitIds);
        contraIds = new long[in.readInt()];
        in.readLongArray(contraIds);
        order = in.readInt();
        defaultCamera = in.readInt();
        // active and isFree are stored as 1 or 0, and any other int reads as false.
        active = in.readInt() == 1;
        twin = in.readLong();
        startOrder = in.readInt();
    }

    /**
     * Writes the fields in the same sequence the Parcel constructor reads. Each long array is
     * preceded by an extra count that the reader uses to size its array, so keep that pair of
     * writes together when moving a field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cleaning);
        dest.writeParcelable(description, flags);
        dest.writeParcelable(instruction, flags);
        dest.writeParcelableArray(imagesFemale, flags);
        dest.writeParcelableArray(imagesMale, flags);
        dest.writeParcelable(food, flags);
        dest.writeParcelableArray(videoMeta, flags);
        dest.writeInt(nexts != null ? nexts.length : 0);
        dest.writeLongArray(nexts);
        dest.writeInt(isFree ? 1 : 0);
        dest.writeLong(levelId);
        dest.writeParcelable(shortName, flags);
        dest.writeLong(id);
        dest.writeString(voiceFemale);
        dest.writeString(voiceMale);
        dest.writeParcelableArray(videosMale, flags);
        dest.writeInt(version);
        dest.writeParcelableArray(freezes, flags);
        dest.writeParcelableArray(videosFemale, flags);
        dest.writeParcelable(schedule, flags);
        dest.writeParcelable(caveats, flags);
        dest.writeParcelable(name, flags);
        dest.writeInt(typeIds != null ? typeIds.length : 0);
        dest.writeLongArray(typeIds);
        dest.writeInt(symmetric);
        dest.writeInt(prevs != null ? prevs.length : 0);
        dest.writeLongArray(prevs);
        dest.writeInt(benefitIds != null ? benefitIds.length : 0);
        dest.writeLongArray(benefitIds);
        dest.writeInt(contraIds != null ? contraIds.length : 0);
        dest.writeLongArray(contraIds);
        dest.writeInt(order);
        dest.writeInt(defaultCamera);
        dest.writeInt(active ? 1 : 0);
        dest.writeLong(twin);
        dest.writeInt(startOrder);
    }

    public static final Creator<PoseTransportEntity> CREATOR = new Creator<PoseTransportEntity>() {
        @Override
        public PoseTransportEntity createFromParcel(Parcel in) {
            return new PoseTransportEntity(in);
        }

        @Override
        public PoseTransportEntity[] newArray(int size) {
            return new PoseTransportEntity[size];
        }
    };

    /**
     * EntityFactory view of the JSON constructor for generic parsers. createArray gives a typed
     * PoseTransportEntity[].
     */
    public static final EntityFactory<PoseTransportEntity> PARSER =
            new EntityFactory<PoseTransportEntity>() {
                @Override
                public PoseTransportEntity parse(JSONObject jsonObject) throws JSONException {
                    return new PoseTransportEntity(jsonObject);
                }

                @Override
                public PoseTransportEntity[] createArray(int size) {
                    return new PoseTransportEntity[size];
                }
            };
}
