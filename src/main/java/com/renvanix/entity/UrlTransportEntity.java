/*
 * Holds five image URL variants, keyed "large", "small", "medium", "xl" and "xs", read as strings
 * from a JSONObject. Instances are built from JSON through jsonCreator or its alias JSON_CREATOR,
 * and from a Parcel through CREATOR.
 */
package com.renvanix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UrlTransportEntity extends BaseTransportEntity implements Parcelable {

    public final String largeUrl;
    public final String smallUrl;
    public final String mediumUrl;
    public final String xlUrl;
    public final String xsUrl;

    public UrlTransportEntity(JSONObject from) {
        largeUrl = getString(from, "large");
        smallUrl = getString(from, "small");
        mediumUrl = getString(from, "medium");
        xlUrl = getString(from, "xl");
        xsUrl = getString(from, "xs");
    }

    /**
     * Reads the strings in the same order as writeToParcel: large, small, medium, xl, xs, which is
     * not sorted by size. Because all five are strings, a mismatch would not fail; it would put
     * URLs into the wrong fields.
     */
    public UrlTransportEntity(Parcel in) {
        largeUrl = in.readString();
        smallUrl = in.readString();
        mediumUrl = in.readString();
        xlUrl = in.readString();
        xsUrl = in.readString();
    }

    public static final Parcelable.Creator<UrlTransportEntity> CREATOR = new Parcelable.Creator<UrlTransportEntity>() {
        @Override
        public UrlTransportEntity createFromParcel(Parcel in) {
            return new UrlTransportEntity(in);
        }

        @Override
        public UrlTransportEntity[] newArray(int size) {
            return new UrlTransportEntity[size];
        }
    };

    public static final EntityFactory<UrlTransportEntity> jsonCreator = new EntityFactory<UrlTransportEntity>() {
        @Override
        public UrlTransportEntity parse(JSONObject json) {
            return new UrlTransportEntity(json);
        }

        @Override
        public UrlTransportEntity[] createArray(int size) {
            return new UrlTransportEntity[size];
        }
    };

    /**
     * A second name for the same factory object, so callers using either name parse identically.
     */
    public static final EntityFactory<UrlTransportEntity> JSON_CREATOR = jsonCreator;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(largeUrl);
        dest.writeString(smallUrl);
        dest.writeString(mediumUrl);
        dest.writeString(xlUrl);
        dest.writeString(xsUrl);
    }
}
