/*
 * Holds one goal with its category, level, linked id lists, media references and localized texts,
 * built from a server JSON object or restored from a Parcel. The JSON constructor optionally
 * unwraps an "object" wrapper and reads every field through the base class helpers, so missing
 * scalar keys become 0, false or empty strings. writeToParcel and the Parcel constructor list the
 * fields in the same order, and that order is the only contract between them.
 */
package com.renvanix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvanix.util.TransportLocalString;

import org.json.JSONException;
import org.json.JSONObject;

public class GoalTransportEntity extends BaseTransportEntity implements Parcelable {
    

    public final long categoryId;
    public final UrlTransportEntity[] imagesFemale;
    public final UrlTransportEntity[] imagesMale;
    public final boolean active;
    public final TransportLocalString name;
    public final TransportLocalString description;
    public final String food;
    public final TransportLocalString schedule;
    public final String caveats;
    public final String voiceFemale;
    public final String voiceMale;
    public final String videosFemale;
    public final String videosMale;
    public final String cleaning;
    public final long[] typeIds;
    public final long[] contraIds;
    public final long[] related;
    public final long levelId;
    public final long[] benefitIds;
    public final long[] lessonIds;
    public final long id;
    public final int order;
    public final int version;
    public final int featured;
    public final String iapId;
    public GoalTransportEntity(JSONObject p) throws JSONException {
        // Accepts either the goal itself or one wrapped as {"object":{...}}; without the wrapper p
        // is used as given.
        if (p.optJSONObject("object")!=null) p = p.optJSONObject("object");
        related=getLongArray(p, "related");
        id=getLong(p, "id");
        lessonIds=getLongArray(p, "lesson_ids");
        imagesFemale= parseEntityArray(p, "images_f", UrlTransportEntity.jsonCreator);
        // caveats, food and cleaning are resolved to a single string in the device language at
        // parse time, whereas name, description and schedule keep all four languages as
        // TransportLocalString.
        caveats=getLocalizedString(p, "caveats");
        benefitIds=getLongArray(p, "benefit_ids");
        imagesMale=parseEntityArray(p, "images_m", UrlTransportEntity.jsonCreator);
        description=getLocalString(p, "desc");
        // Voice and video references use getString, so a literal "NULL" is kept, unlike iap_id
        // below.
        voiceMale=getString(p, "voice_m");
        schedule=getLocalString(p, "schedule");
        food=getLocalizedString(p, "food");
        voiceFemale=getString(p, "voice_f");
        cleaning=getLocalizedString(p, "cleaning");
        version=getInt(p, "ver");
        videosFemale=getString(p, "videos_f");
        name=getLocalString(p, "name");
        contraIds=getLongArray(p, "contra_ids");
        videosMale=getString(p, "videos_m");
        order=getInt(p, "order");
        // Here "NULL" in any letter case becomes an empty string.
        iapId= getStringOrEmpty(p, "iap_id", true);
        typeIds=getLongArray(p, "type_ids");
        levelId=getLong(p, "level_id");
        active=getBoolean(p, "active");
        categoryId=getLong(p, "category_id");
        featured=getInt(p, "featured");
    }

    protected GoalTransportEntity(Parcel in) {
        // createLongArray reads the length that writeLongArray stored and allocates the array, so
        // no separate length field is needed.
        related=in.createLongArray();
        id=in.readLong();
        lessonIds=in.createLongArray();
        // The untyped Parcelable[] from the parcel is copied into a UrlTransportEntity[].
        imagesFemale=toUrlArray(in.readParcelableArray(UrlTransportEntity.class.getClassLoader()));
        caveats=in.readString();
        benefitIds=in.createLongArray();
        imagesMale=toUrlArray(in.readParcelableArray(UrlTransportEntity.class.getClassLoader()));
        description=in.readParcelable(TransportLocalString.class.getClassLoader());
        voiceMale=in.readString();
        schedule=in.readParcelable(TransportLocalString.class.getClassLoader());
        food=in.readString();
        voiceFemale=in.readString();
        cleaning=in.readString();
        version=in.readInt();
        videosFemale=in.readString();
        name=in.readParcelable(TransportLocalString.class.getClassLoader());
        contraIds=in.createLongArray();
        videosMale=in.readString();
        order=in.readInt();
        iapId=in.readString();
        typeIds=in.createLongArray();
        levelId=in.readLong();
        // The boolean travels as an int; writeToParcel writes 1 or 0 and any positive value reads
        // as true.
        active=in.readInt()>0;
        categoryId=in.readLong();
        featured=in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here must sit at the same position as its read in the Parcel constructor;
        // inserting a field in only one of them shifts every later value.
        dest.writeLongArray(related);
        dest.writeLong(id);
        dest.writeLongArray(lessonIds);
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
        dest.writeString(iapId);
        dest.writeLongArray(typeIds);
        dest.writeLong(levelId);
        // Encodes active as 1 or 0 for the int read in the Parcel constructor.
        dest.writeInt(active?1:0);
        dest.writeLong(categoryId);
        dest.writeInt(featured);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GoalTransportEntity> CREATOR = new Creator<GoalTransportEntity>() {
        @Override
        public GoalTransportEntity createFromParcel(Parcel in) {
            return new GoalTransportEntity(in);
        }

        @Override
        public GoalTransportEntity[] newArray(int size) {
            return new GoalTransportEntity[size];
        }
    };
    /**
     * Factory through which generic JSON parsers build goals and typed goal arrays.
     */
    public static final EntityFactory<GoalTransportEntity> JSON_FACTORY =
            new EntityFactory<GoalTransportEntity>() {
                @Override
                public GoalTransportEntity parse(JSONObject p) throws JSONException {
                    return new GoalTransportEntity(p);
                }

                @Override
                public GoalTransportEntity[] createArray(int size) {
                    return new GoalTransportEntity[size];
                }
            };

}
