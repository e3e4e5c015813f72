/*
 * Holds a purchase discount with counts per content kind, a validity window, type, id and a reuse
 * flag, parsed from JSON or a Parcel. It gets Parcelable and describeContents from the base class
 * and declares its own CREATOR. The JSON constructor reads fields in a different order than the
 * parcel uses; only the Parcel constructor and writeToParcel must agree with each other.
 */
package com.renvanix.entity;

import android.os.Parcel;

import com.renvanix.util.ServerClock;

import org.json.JSONObject;

public class IapDiscountTransportEntity extends BaseTransportEntity {

    public final int cameras;
    public final int levels;
    public final int courses;
    public final long fromDate;
    public final long toDate;
    public final int classes;
    public final int duration;
    public final int music;
    public final int type;
    public final long id;
    public final boolean reuse;

    public static final Creator<IapDiscountTransportEntity> CREATOR = new Creator<IapDiscountTransportEntity>() {
        @Override
        public IapDiscountTransportEntity createFromParcel(Parcel in) {
            return new IapDiscountTransportEntity(in);
        }

        @Override
        public IapDiscountTransportEntity[] newArray(int size) {
            return new IapDiscountTransportEntity[size];
        }
    };

    public static final EntityFactory<IapDiscountTransportEntity> JSON_CREATOR =
            new EntityFactory<IapDiscountTransportEntity>() {
                @Override
                public IapDiscountTransportEntity parse(JSONObject p) {
                    return new IapDiscountTransportEntity(p);
                }

                @Override
                public IapDiscountTransportEntity[] createArray(int size) {
                    return new IapDiscountTransportEntity[size];
                }
            };
    public IapDiscountTransportEntity(JSONObject p) {
        cameras=p.optInt("cameras");
        levels=p.optInt("levels");
        courses=p.optInt("courses");
        music=p.optInt("music");
        // Both dates arrive as strings in the JSON and are turned into longs by the shared
        // ServerClock, with the same three flags for each.
        fromDate= ServerClock.getInstance().parseTimeFormatted(p.optString("from_date"),false,true,false);
        toDate=ServerClock.getInstance().parseTimeFormatted(p.optString("to_date"),false,true,false);
        classes=p.optInt("classes");
        duration=p.optInt("duration");
        type=p.optInt("type");
        id=p.optLong("id");
        reuse=p.optBoolean("reuse");
    }

    /**
     * Reads in writeToParcel order, which places music after duration even though the JSON
     * constructor reads it earlier.
     */
    public IapDiscountTransportEntity(Parcel in) {
        cameras=in.readInt();
        levels= in.readInt();
        courses=in.readInt();
        fromDate=in.readLong();
        toDate=in.readLong();
        classes=in.readInt();
        duration=in.readInt();
        music=in.readInt();
        type=in.readInt();
        id=in.readLong();
        // Only an int of exactly 1, as written for true, is read back as true.
        reuse=in.readInt()==1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cameras);
        dest.writeInt(levels);
        dest.writeInt(courses);
        dest.writeLong(fromDate);
        dest.writeLong(toDate);
        dest.writeInt(classes);
        dest.writeInt(duration);
        dest.writeInt(music);
        dest.writeInt(type);
        dest.writeLong(id);
        // Writes reuse as 1 or 0 to pair with the check in the Parcel constructor.
        dest.writeInt(reuse?1:0);
    }
}
