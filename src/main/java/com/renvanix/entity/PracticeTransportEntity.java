/*
 * Holds a practice record parsed from JSON and parcels it for transfer between components. A
 * practice has localized texts, male and female image arrays, several id lists, a nested IapId,
 * and ordering and featuring values. The JSON constructor reads each key through the inherited
 * helpers. writeToParcel and the Parcel constructor move the fields in one shared sequence that
 * differs from the declaration order. Long arrays carry an extra count that the reader uses to
 * allocate before readLongArray fills them, as in PoseTransportEntity, while the image arrays come
 * back through toUrlArray, as in LessonTransportEntity.
 */
package com.renvanix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvanix.util.TransportLocalString;

import org.json.JSONException;
import org.json.JSONObject;

public class PracticeTransportEntity extends BaseTransportEntity implements Parcelable {
    public final long[] typeIds;
    public final long[] points;
    public final long duration;
    public final long id;
    public final int size;
    public final UrlTransportEntity[] imagesFemale;
    public final TransportLocalString description;
    public final TransportLocalString food;
    public final long levelId;
    public final int version;
    public final TransportLocalString name;
    public final long[] benefitIds;
    public final long[] contraIds;
    public final int order;
    public final int complexity;
    public final int timeType;
    public final UrlTransportEntity[] imagesMale;
    public final String stream;
    public final String meta;
    public final IapId iap;
    public final boolean active;
    public final int featured;
    public final long categoryId;

    /**
     * Every text field here, food included, is a TransportLocalString from getLocalString, unlike
     * LessonTransportEntity, where food is a plain String. size is read as an int, whereas lessons
     * keep it as a long.
     */
    public PracticeTransportEntity(JSONObject practiceJSON) throws JSONException {
        food = getLocalString(practiceJSON, "food");
        levelId = getLong(practiceJSON, "level_id");
        id = getLong(practiceJSON, "id");
        version = getInt(practiceJSON, "ver");
        name = getLocalString(practiceJSON, "name");
        typeIds = getLongArray(practiceJSON, "type_ids");
        benefitIds = getLongArray(practiceJSON, "benefit_ids");
        contraIds = getLongArray(practiceJSON, "contra_ids");
        order = getInt(practiceJSON, "order");
        complexity = getInt(practiceJSON, "complexity");
        points = getLongArray(practiceJSON, "points");
        duration = getLong(practiceJSON, "duration");
        description = getLocalString(practiceJSON, "desc");
        size = getInt(practiceJSON, "size");
        // parseEntity with IapId's factory builds the nested iap value.
        iap = parseEntity(practiceJSON, "iap", IapId.JSON_CREATOR);
        active = getBoolean(practiceJSON, "active");
        imagesFemale = parseEntityArray(practiceJSON, "images_f", UrlTransportEntity.JSON_CREATOR);
        imagesMale = parseEntityArray(practiceJSON, "images_m", UrlTransportEntity.JSON_CREATOR);
        stream = getString(practiceJSON, "stream");
        meta = getString(practiceJSON, "meta");
        categoryId = getLong(practiceJSON, "category_id");
        featured = getInt(practiceJSON, "featured");
        timeType = getInt(practiceJSON, "time_type");
    }

    /**
     * Reads in exactly writeToParcel's sequence: food, levelId, id, version and name, then the
     * four counted long arrays, and so on. Inserting a field means adding a read here and a write
     * there at the same position.
     */
    public PracticeTransportEntity(Parcel in) {
        food = in.readParcelable(TransportLocalString.class.getClassLoader());
        levelId = in.readLong();
        id = in.readLong();
        version = in.readInt();
        name = in.readParcelable(TransportLocalString.class.getClassLoader());
        // Example: typeIds {4, 9} was stored as the count 2 followed by writeLongArray's data, so
        // new long[2] is allocated and readLongArray copies 4 and 9 into it. The four arrays must
        // keep the order typeIds, points, benefitIds, contraIds on both sides.
        typeIds = new long[in.readInt()];
        in.readLongArray(typeIds);
        points = new long[in.readInt()];
        in.readLongArray(points);
        benefitIds = new long[in.readInt()];
        in.readLongArray(benefitIds);
        contraIds = new long[in.readInt()];
        in.readLongArray(contraIds);
        order = in.readInt();
        complexity = in.readInt();
        duration = in.readLong();
        description = in.readParcelable(TransportLocalString.class.getClassLoader());
        size = in.readInt();
        // The IapId class loader lets readParcelable rebuild the object whose class name
        // writeParcelable stored.
        iap = in.readParcelable(IapId.class.getClassLoader());
        active = in.readInt() == 1;
        // Both image arrays rely on writeParcelableArray having written UrlTransportEntity items,
        // and the female array precedes the male one on both sides.
        imagesFemale = toUrlArray(in.readParcelableArray(UrlTransportEntity.class.getClassLoader()));
        imagesMale = toUrlArray(in.readParcelableArray(UrlTransportEntity.class.getClassLoader()));
        stream = in.readString();
        meta = in.readString();
        categoryId = in.readLong();
        featured = in.readInt();
        timeType = in.readInt();
    }

    /**
     * Counterpart of the Parcel constructor. Booleans such as active are written as 1 or 0, and
     * the reader treats only 1 as true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(food, flags);
        dest.writeLong(levelId);
        dest.writeLong(id);
        dest.writeInt(version);
        dest.writeParcelable(name, flags);
        dest.writeInt(typeIds != null ? typeIds.length : 0);
        dest.writeLongArray(typeIds);
        dest.writeInt(points != null ? points.length : 0);
        dest.writeLongArray(points);
        dest.writeInt(benefitIds != null ? benefitIds.length : 0);
        dest.writeLongArray(benefitIds);
        dest.writeInt(contraIds != null ? contraIds.length : 0);
        dest.writeLongArray(contraIds);
        dest.writeInt(order);
        dest.writeInt(complexity);
        dest.writeLong(duration);
        dest.writeParcelable(description, flags);
        dest.writeInt(size);
        dest.writeParcelable(iap, flags);
        dest.writeInt(active ? 1 : 0);
        dest.writeParcelableArray(imagesFemale, flags);
        dest.writeParcelableArray(imagesMale, flags);
        dest.writeString(stream);
        dest.writeString(meta);
        dest.writeLong(categoryId);
        dest.writeInt(featured);
        dest.writeInt(timeType);
    }

    public static final Creator<PracticeTransportEntity> CREATOR = new Creator<PracticeTransportEntity>() {
        @Override
        public PracticeTransportEntity createFromParcel(Parcel in) {
            return new PracticeTransportEntity(in);
        }

        @Override
        public PracticeTransportEntity[] newArray(int size) {
            return new PracticeTransportEntity[size];
        }
    };

    /**
     * EntityFactory view of the JSON constructor. createArray supplies a typed
     * PracticeTransportEntity[] that generic code cannot allocate from a type parameter.
     */
    public static final EntityFactory<PracticeTransportEntity> JSON_CREATOR =
            new EntityFactory<PracticeTransportEntity>() {
                @Override
                public PracticeTransportEntity parse(JSONObject jsonObject) throws JSONException {
                    return new PracticeTransportEntity(jsonObject);
                }

                @Override
                public PracticeTransportEntity[] createArray(int size) {
                    return new PracticeTransportEntity[size];
                }
            };
}
