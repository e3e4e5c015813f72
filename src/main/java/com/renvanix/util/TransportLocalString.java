/*
 * An immutable holder of four strings that can also travel through a Parcel. writeToParcel writes
 * en, he, ru and fr in that order, and the Parcel constructor reads them back in the same order,
 * so the two must always change together. The getters return the fields by position, first to
 * fourth.
 */
package com.renvanix.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A text in its four language variants as the server sends it: English, Hebrew, Russian, French.
 */
public class TransportLocalString implements Parcelable {

    private final String en;
    private final String he;
    private final String ru;
    private final String fr;

    public TransportLocalString(String en, String he, String ru, String fr) {
        this.en = en;
        this.he = he;
        this.ru = ru;
        this.fr = fr;
    }

    protected TransportLocalString(Parcel in) {
        // Reads four strings by position. Swapping any two here or in writeToParcel would mix up
        // the languages without raising any error.
        this(in.readString(), in.readString(), in.readString(), in.readString());
    }

    public String getFirstVariant() {
        return en;
    }

    public String getSecondVariant() {
        return he;
    }

    public String getThirdVariant() {
        return ru;
    }

    public String getFourthVariant() {
        return fr;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(en);
        dest.writeString(he);
        dest.writeString(ru);
        dest.writeString(fr);
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    public static final Creator<TransportLocalString> CREATOR = new Creator<TransportLocalString>() {
        @Override
        public TransportLocalString createFromParcel(Parcel in) {
            return new TransportLocalString(in);
        }

        @Override
        public TransportLocalString[] newArray(int size) {
            // The array slots start as null; the framework fills them in.
            return new TransportLocalString[size];
        }
    };
}
