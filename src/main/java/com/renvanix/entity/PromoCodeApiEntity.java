/*
 * Holds a promo code response: an id, a discount and three in-app subscription ids, read from JSON
 * through the inherited getters. An instance is built from a JSONObject, through the constructor
 * or the jsonCreator factory, or from a Parcel, through CREATOR. The Parcel constructor must read
 * the fields in exactly the order writeToParcel writes them, so the two methods change together.
 */
package com.renvanix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PromoCodeApiEntity extends BaseTransportEntity implements Parcelable {

    public final long promoId;
    public final double discount;
    public final String iapSubMonthId;
    public final String iapSubYearId;
    public final String iapSubEverId;

    public PromoCodeApiEntity(JSONObject from) {
        promoId = getLong(from, "id");
        discount = getDouble(from, "discount");
        iapSubMonthId = getString(from, "iap_sub_month_id");
        iapSubYearId = getString(from, "iap_sub_year_id");
        iapSubEverId = getString(from, "iap_sub_ever_id");
    }

    /**
     * Parcel values carry no keys, so each read must match the type and position of its write in
     * writeToParcel: a long, a double, then the three strings.
     */
    protected PromoCodeApiEntity(Parcel in) {
        promoId = in.readLong();
        discount = in.readDouble();
        iapSubMonthId = in.readString();
        iapSubYearId = in.readString();
        iapSubEverId = in.readString();
    }

    public static final Parcelable.Creator<PromoCodeApiEntity> CREATOR = new Parcelable.Creator<PromoCodeApiEntity>() {
        @Override
        public PromoCodeApiEntity createFromParcel(Parcel in) {
            return new PromoCodeApiEntity(in);
        }

        @Override
        public PromoCodeApiEntity[] newArray(int size) {
            return new PromoCodeApiEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero tells the framework that the parcel holds no file descriptors or other special
        // objects.
        return 0;
    }

    /**
     * Factory form of the JSON constructor, so code holding only an EntityFactory can build single
     * instances or arrays of this type.
     */
    public static final EntityFactory<PromoCodeApiEntity> jsonCreator = new EntityFactory<PromoCodeApiEntity>() {
        @Override
        public PromoCodeApiEntity parse(JSONObject json) {
            return new PromoCodeApiEntity(json);
        }

        @Override
        public PromoCodeApiEntity[] createArray(int size) {
            return new PromoCodeApiEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(promoId);
        dest.writeDouble(discount);
        dest.writeString(iapSubMonthId);
        dest.writeString(iapSubYearId);
        dest.writeString(iapSubEverId);
    }
}
