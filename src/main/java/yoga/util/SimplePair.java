/*
 * Immutable pair of a long key and a string value that can be written to and rebuilt from an
 * Android Parcel.
 */
package yoga.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This represents a simple key-value pair.
 */
public class SimplePair implements Parcelable {


    public final long key;
    public final String value;

    public SimplePair(long key, String value) {
        super();
        this.key = key;
        this.value = value;
    }

    /**
     * Reads the long, then the string, matching the order writeToParcel writes them; changing one
     * order without the other corrupts the pair.
     */
    public SimplePair(Parcel parcel) {
        this.key = parcel.readLong();
        this.value = parcel.readString();
    }


    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.key);
        parcel.writeString(this.value);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Creator that the Parcelable contract requires for rebuilding instances and arrays from a
     * parcel.
     */
    public static final Parcelable.Creator<SimplePair> CREATOR =
            new Parcelable.Creator<SimplePair>() {
                @Override
                public SimplePair createFromParcel(Parcel in) {
                    return new SimplePair(in);
                }

                @Override
                public SimplePair[] newArray(int size) {
                    return new SimplePair[size];
                }
            };


}
