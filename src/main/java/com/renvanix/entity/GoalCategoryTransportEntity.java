/*
 * Holds a goal category with localized name and description and separate female and male image
 * lists, built from JSON or a Parcel. The JSON constructor accepts either the category object
 * itself or one wrapped under an "object" key, and the Parcel constructor reads fields back in the
 * order writeToParcel writes them.
 */
package com.renvanix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvanix.util.TransportLocalString;

import org.json.JSONException;
import org.json.JSONObject;

public class GoalCategoryTransportEntity extends BaseTransportEntity implements Parcelable {

    public final long id;
    public final TransportLocalString name;
    public final TransportLocalString description;
    public final int version;
    public final int order;
    public final UrlTransportEntity[] imagesFemale;
    public final UrlTransportEntity[] imagesMale;

    public GoalCategoryTransportEntity(JSONObject p) throws JSONException {
        // Unwraps a wrapper: given {"object":{"id":5}} the inner object is parsed and id becomes
        // 5; without the wrapper p is used as given.
        if (p.optJSONObject("object") != null) {
            p = p.optJSONObject("object");
        }
        id = getLong(p, "id");
        // Both texts carry all four languages, with missing ones filled from English.
        name = getLocalString(p, "name");
        description = getLocalString(p, "desc");
        version = getInt(p, "ver");
        order = getInt(p, "order");
        // Each image entry is built by the URL entity's JSON factory; female images come from
        // images_f and male ones from images_m.
        imagesFemale = parseEntityArray(p, "images_f", UrlTransportEntity.jsonCreator);
        imagesMale = parseEntityArray(p, "images_m", UrlTransportEntity.jsonCreator);
    }

    public GoalCategoryTransportEntity(Parcel in) {
        id = in.readLong();
        name = in.readParcelable(TransportLocalString.class.getClassLoader());
        description = in.readParcelable(TransportLocalString.class.getClassLoader());
        version = in.readInt();
        order = in.readInt();
        // Female images are read first and male second, matching the write order; swapping them
        // would give each field the other's images without any error.
        imagesFemale = toUrlArray(in.readParcelableArray(UrlTransportEntity.class.getClassLoader()));
        imagesMale = toUrlArray(in.readParcelableArray(UrlTransportEntity.class.getClassLoader()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeParcelable(name, flags);
        dest.writeParcelable(description, flags);
        dest.writeInt(version);
        dest.writeInt(order);
        dest.writeParcelableArray(imagesFemale, flags);
        dest.writeParcelableArray(imagesMale, flags);
    }

    public static final Creator<GoalCategoryTransportEntity> CREATOR = new Creator<GoalCategoryTransportEntity>() {
        @Override
        public GoalCategoryTransportEntity createFromParcel(Parcel in) {
            return new GoalCategoryTransportEntity(in);
        }

        @Override
        public GoalCategoryTransportEntity[] newArray(int size) {
            return new GoalCategoryTransportEntity[size];
        }
    };
    /**
     * Factory used by generic JSON parsers to build categories and typed arrays of them.
     */
    public static final EntityFactory<GoalCategoryTransportEntity> JSON_FACTORY =
            new EntityFactory<GoalCategoryTransportEntity>() {
                @Override
                public GoalCategoryTransportEntity parse(JSONObject p) throws JSONException {
                    return new GoalCategoryTransportEntity(p);
                }

                @Override
                public GoalCategoryTransportEntity[] createArray(int size) {
                    return new GoalCategoryTransportEntity[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }
}
