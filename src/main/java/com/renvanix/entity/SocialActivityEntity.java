/*
 * Holds counters for one social entity (views, likes and trains) plus the entity's type and id,
 * all taken from the nested "object" member of a response. It can also be copied through a Parcel
 * via CREATOR, with writeToParcel and the Parcel constructor sharing one field order.
 */
package com.renvanix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class SocialActivityEntity extends BaseTransportEntity implements Parcelable {

    public final int viewsCount;
    public final int entityType;
    public final long entityId;
    public final int likesCount;
    public final int trainCount;


    public SocialActivityEntity(JSONObject from) {
        // A missing or non-object "object" member is replaced by an empty JSONObject, so every
        // optInt and optLong below returns 0 instead of the constructor failing on null.
        JSONObject o = from.optJSONObject("object");
        if (o == null) {
            o = new JSONObject();
        }
        viewsCount = o.optInt("views_cnt");
        entityType = o.optInt("entity_type");
        entityId = o.optLong("entity_id");
        likesCount = o.optInt("likes_cnt");
        trainCount = o.optInt("train_cnt");
    }

    /**
     * Reads int, int, long, int, int to match writeToParcel; entityId is the only long.
     */
    protected SocialActivityEntity(Parcel in) {
        viewsCount = in.readInt();
        entityType = in.readInt();
        entityId = in.readLong();
        likesCount = in.readInt();
        trainCount = in.readInt();
    }

    public static final Parcelable.Creator<SocialActivityEntity> CREATOR = new Parcelable.Creator<SocialActivityEntity>() {
        @Override
        public SocialActivityEntity createFromParcel(Parcel in) {
            return new SocialActivityEntity(in);
        }

        @Override
        public SocialActivityEntity[] newArray(int size) {
            return new SocialActivityEntity[size];
        }
    };

    @Override
    public String toString() {
        // Example output: "viewsCount=5  entityType=2 entityId=9 likesCount=1 trainCount=0", with
        // two spaces before entityType.
        return "viewsCount=" + viewsCount + "  entityType=" + entityType + " entityId=" + entityId + " likesCount=" + likesCount + " trainCount=" + trainCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(viewsCount);
        dest.writeInt(entityType);
        dest.writeLong(entityId);
        dest.writeInt(likesCount);
        dest.writeInt(trainCount);
    }
}
