/*
 * Builds an immutable lesson record from a server JSON object and carries it between Android
 * components as a Parcelable. The JSON constructor first unwraps an optional "object" node, then
 * fills every final field through the inherited getter helpers, and the Parcel constructor
 * restores the same fields from a stream. writeToParcel and the Parcel constructor form a pair
 * that must handle the fields in one identical sequence with matching write and read calls,
 * because a Parcel carries no field names. JSON_FACTORY lets generic parsing code build single
 * lessons and typed arrays, while CREATOR serves the Android framework.
 */
package com.renvanix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvanix.util.TransportLocalString;

import org.json.JSONException;
import org.json.JSONObject;

public class LessonTransportEntity extends BaseTransportEntity implements Parcelable {
    public final long[] relatedIds;
    public final long duration;
    public final long id;
    public final long size;
    public final UrlTransportEntity[] imagesFemale;
    public final TransportLocalString description;
    public final String cleaning;
    public final String voiceMale;
    public final String voiceFemale;
    public final String food;
    public final String caveats;
    public final long levelId;
    public final long[] typeIds;
    public final int version;
    public final String videosFemale;
    public final TransportLocalString name;
    public final long[] benefitIds;
    public final long[] contraIds;
    public final String videosMale;
    public final long[] points;
    public final int order;
    public final int complexity;
    public final int timeType;
    public final UrlTransportEntity[] imagesMale;
    public final TransportLocalString schedule;
    public final String stream;
    public final String meta;


    /**
     * Throws JSONException as declared. After unwrapping, only the inner node is read, so any keys
     * at the outer level beside "object" are ignored.
     */
    public LessonTransportEntity(JSONObject jsonObject) throws JSONException {
        super();
        // The lesson may be wrapped in an "object" node
        if (jsonObject.optJSONObject("object") != null) {
            // optJSONObject returns null both for an absent key and for a non-object value, so
            // only a real nested object replaces the input.
            jsonObject = jsonObject.optJSONObject("object");
        }
        relatedIds = getLongArray(jsonObject, "related");
        duration = getLong(jsonObject, "duration");
        id = getLong(jsonObject, "id");
        size = getLong(jsonObject, "size");
        imagesFemale = parseEntityArray(jsonObject, "images_f", UrlTransportEntity.JSON_CREATOR);
        // caveats, food and cleaning come from getLocalizedString and are kept as plain Strings,
        // whereas desc, schedule and name stay TransportLocalString values. The Parcel code
        // follows that split, using writeString for the former and writeParcelable for the latter.
        caveats = getLocalizedString(jsonObject, "caveats");
        benefitIds = getLongArray(jsonObject, "benefit_ids");
        imagesMale = parseEntityArray(jsonObject, "images_m", UrlTransportEntity.JSON_CREATOR);
        description = getLocalString(jsonObject, "desc");
        voiceMale = getString(jsonObject, "voice_m");
        schedule = getLocalString(jsonObject, "schedule");
        food = getLocalizedString(jsonObject, "food");
        levelId = getLong(jsonObject, "level_id");
        voiceFemale = getString(jsonObject, "voice_f");
        cleaning = getLocalizedString(jsonObject, "cleaning");
        version = getInt(jsonObject, "ver");
        videosFemale = getString(jsonObject, "videos_f");
        name = getLocalString(jsonObject, "name");
        contraIds = getLongArray(jsonObject, "contra_ids");
        videosMale = getString(jsonObject, "videos_m");
        complexity = getInt(jsonObject, "complexity");
        points = getLongArray(jsonObject, "points");
        typeIds = getLongArray(jsonObject, "type_ids");
        order = getInt(jsonObject, "order");
        timeType = getInt(jsonObject, "time_type");
        stream = getString(jsonObject, "stream");
        meta = getString(jsonObject, "meta");

    }

    /**
     * Each read mirrors the write at the same position in writeToParcel. For example, if order and
     * complexity were swapped there but not here, the two ints would silently exchange their
     * values.
     */
    protected LessonTransportEntity(Parcel in) {
        // createLongArray reads the length prefix that writeLongArray stored and allocates the
        // array itself, so no separate count is kept, unlike PoseTransportEntity and
        // PracticeTransportEntity, which preallocate.
        relatedIds = in.createLongArray();
        duration = in.readLong();
        id = in.readLong();
        size = in.readLong();
        // The copy relies on writeParcelableArray having written UrlTransportEntity items. Its
        // class loader is passed so those items can be recreated.
        imagesFemale = toUrlArray(in.readParcelableArray(UrlTransportEntity.class.getClassLoader()));
        caveats = in.readString();
        benefitIds = in.createLongArray();
        imagesMale = toUrlArray(in.readParcelableArray(UrlTransportEntity.class.getClassLoader()));
        // readParcelable needs TransportLocalString's class loader to recreate the object whose
        // class name writeParcelable stored.
        description = in.readParcelable(TransportLocalString.class.getClassLoader());
        voiceMale = in.readString();
        schedule = in.readParcelable(TransportLocalString.class.getClassLoader());
        food = in.readString();
        voiceFemale = in.readString();
        cleaning = in.readString();
        version = in.readInt();
        videosFemale = in.readString();
        name = in.readParcelable(TransportLocalString.class.getClassLoader());
        contraIds = in.createLongArray();
        videosMale = in.readString();
        order = in.readInt();
        complexity = in.readInt();
        typeIds = in.createLongArray();
        points = in.createLongArray();
        levelId = in.readLong();
        timeType = in.readInt();
        stream = in.readString();
        meta = in.readString();
    }

    /**
     * Exposes the JSON constructor through the EntityFactory interface. createArray supplies a
     * correctly typed array, which generic code cannot create from a type parameter alone.
     */
    public static final BaseTransportEntity.EntityFactory<LessonTransportEntity> JSON_FACTORY =
            new BaseTransportEntity.EntityFactory<LessonTransportEntity>() {
                @Override
                public LessonTransportEntity parse(JSONObject jsonObject) throws JSONException {
                    return new LessonTransportEntity(jsonObject);
                }

                @Override
                public LessonTransportEntity[] createArray(int size) {
                    return new LessonTransportEntity[size];
                }
            };

    /**
     * Writes in exactly the sequence the Parcel constructor reads. Adding a field means inserting
     * a write here and a read there at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLongArray(relatedIds);
        dest.writeLong(duration);
        dest.writeLong(id);
        dest.writeLong(size);
        dest.writeParcelableArray(imagesFemale, flags);
        dest.writeString(caveats);
        dest.writeLongArray(benefitIds);
        dest.writeParcelableArray(imagesMale, flags);
        dest.writeParcelable(description, flags);
        dest.writeString(voiceMale);
        dest.writeParcelable(schedule, flags);
        dest.writeString(food);
        dest.writeString(voiceFemale);
        dest.writeString(cleaning);
        dest.writeInt(version);
        dest.writeString(videosFemale);
        dest.writeParcelable(name, flags);
        dest.writeLongArray(contraIds);
        dest.writeString(videosMale);
        dest.writeInt(order);
        dest.writeInt(complexity);
        dest.writeLongArray(typeIds);
        dest.writeLongArray(points);
        dest.writeLong(levelId);
        dest.writeInt(timeType);
        dest.writeString(stream);
        dest.writeString(meta);
    }

    /**
     * Returns 0, declaring no special contents such as file descriptors in the flattened form.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable contract requires a public static field named CREATOR, which the framework
     * looks up by name when unparcelling.
     */
    public static final Creator<LessonTransportEntity> CREATOR = new Creator<LessonTransportEntity>() {
        @Override
        public LessonTransportEntity createFromParcel(Parcel in) {
            return new LessonTransportEntity(in);
        }

        @Override
        public LessonTransportEntity[] newArray(int size) {
            return new LessonTransportEntity[size];
        }
    };

}
