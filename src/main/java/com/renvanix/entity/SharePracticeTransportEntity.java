/*
 * Carries a shared practice record: localized food text, ids for level, item and user, a version,
 * name, complexity, duration and size, plus four arrays of ids. It is parsed from a JSONObject,
 * through the constructor or jsonCreator, both of which declare JSONException. It is passed
 * between Android components as a Parcel through CREATOR. writeToParcel defines a fixed sequence
 * of fields that the Parcel constructor mirrors field by field.
 */
package com.renvanix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvanix.util.TransportLocalString;

import org.json.JSONException;
import org.json.JSONObject;

public class SharePracticeTransportEntity extends BaseTransportEntity implements Parcelable {

    public final TransportLocalString food;
    public final long levelId;
    public final long itemId;
    public final int version;
    public final String name;
    public final long[] typeIds;
    public final long[] benefitIds;
    public final long[] contraIds;
    public final int complexity;
    public final long points[];
    public final long duration;
    public final long size;
    public final long userId;
    public final String userFbId;

    public SharePracticeTransportEntity(JSONObject from) throws JSONException {
        food = getLocalString(from, "food");
        levelId = getLong(from, "level_id");
        itemId = getLong(from, "id");

        version = getInt(from, "ver");
        name = getString(from, "name");
        typeIds = getLongArray(from, "type_ids");
        benefitIds = getLongArray(from, "benefit_ids");
        contraIds = getLongArray(from, "contra_ids");

        complexity = getInt(from, "complexity");
        points = getLongArray(from, "points");
        duration = getLong(from, "duration");
        size = getLong(from, "size");
        userId = getLong(from, "user_id");
        userFbId = getString(from, "user_fb_id");
    }

    /**
     * Reads in writeToParcel order, which differs from the JSON order: points comes right after
     * typeIds and before benefitIds, and complexity follows all four arrays. Moving a field in one
     * method but not the other shifts every later read.
     */
    public SharePracticeTransportEntity(Parcel in) {
        food = in.readParcelable(TransportLocalString.class.getClassLoader());
        levelId = in.readLong();
        itemId = in.readLong();
        version = in.readInt();
        name = in.readString();
        // Each array is preceded by its length, so the array can be allocated before readLongArray
        // fills it; readLongArray needs the destination length to match the stored count. Example:
        // typeIds {3, 7} is written as 2 followed by the array, and read back into a new long[2].
        typeIds = new long[in.readInt()];
        in.readLongArray(typeIds);
        points = new long[in.readInt()];
        in.readLongArray(points);
        benefitIds = new long[in.readInt()];
        in.readLongArray(benefitIds);
        contraIds = new long[in.readInt()];
        in.readLongArray(contraIds);
        complexity = in.readInt();
        duration = in.readLong();
        size = in.readLong();
        userId = in.readLong();
        userFbId = in.readString();
    }

    public static final Parcelable.Creator<SharePracticeTransportEntity> CREATOR = new Parcelable.Creator<SharePracticeTransportEntity>() {
        @Override
        public SharePracticeTransportEntity createFromParcel(Parcel in) {
            return new SharePracticeTransportEntity(in);
        }

        @Override
        public SharePracticeTransportEntity[] newArray(int size) {
            return new SharePracticeTransportEntity[size];
        }
    };

    public static final EntityFactory<SharePracticeTransportEntity> jsonCreator = new EntityFactory<SharePracticeTransportEntity>() {
        @Override
        public SharePracticeTransportEntity parse(JSONObject json) throws JSONException {
            return new SharePracticeTransportEntity(json);
        }

        @Override
        public SharePracticeTransportEntity[] createArray(int size) {
            return new SharePracticeTransportEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // food goes in as a nested Parcelable and is read back with TransportLocalString's class
        // loader, in this same first position.
        dest.writeParcelable(food, flags);
        dest.writeLong(levelId);
        dest.writeLong(itemId);
        dest.writeInt(version);
        dest.writeString(name);
        // The explicit length written before each array is what the Parcel constructor uses to
        // size the array it reads into.
        dest.writeInt(typeIds != null ? typeIds.length : 0);
        dest.writeLongArray(typeIds);
        dest.writeInt(points != null ? points.length : 0);
        dest.writeLongArray(points);
        dest.writeInt(benefitIds != null ? benefitIds.length : 0);
        dest.writeLongArray(benefitIds);
        dest.writeInt(contraIds != null ? contraIds.length : 0);
        dest.writeLongArray(contraIds);
        // The scalars after the arrays must keep this order: the int complexity, then the longs
        // duration, size and userId, then the string userFbId.
        dest.writeInt(complexity);
        dest.writeLong(duration);
        dest.writeLong(size);
        dest.writeLong(userId);
        dest.writeString(userFbId);
    }
}
