/*
 * Pairs an in-app purchase id with a description in the device language, parsed from JSON or
 * copied through a Parcel.
 */
package com.renvanix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class IapId extends BaseTransportEntity implements Parcelable {
	
    public static final EntityFactory<IapId> JSON_CREATOR =
            new EntityFactory<IapId>() {
                @Override
                public IapId parse(JSONObject p)  {
                    return new IapId(p);
                }

                @Override
                public IapId[] createArray(int size) {
                    return new IapId[size];
                }
            };

    public final String iapId;
    public final String description;
    public IapId(JSONObject p)
             {
    	// Uses getString, so a literal "NULL" id is kept rather than emptied as the album and goal
    	// entities do.
    	iapId=getString(p, "iap_id");
    	// Resolved once at parse time with an English fallback; null when "desc" is missing or not
    	// an object, which writeString carries through.
    	description=getLocalizedString(p, "desc");
    }
    public IapId(Parcel in) {
    	iapId=in.readString();
    	description=in.readString();
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(iapId);
    	dest.writeString(description);
    }

    public static final Creator<IapId> CREATOR = new Creator<IapId>() {
        @Override
        public IapId createFromParcel(Parcel in) {
            return new IapId(in);
        }

        @Override
        public IapId[] newArray(int size) {
            return new IapId[size];
        }
    };
}
