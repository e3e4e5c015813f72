/*
 * Holds a product id, its currency text and its numeric price, and writes them to a parcel in that
 * order.
 */
package yoga.util.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A store product's price as the store reports it. The product id is read as skuId and as
 * inAppId.
 */
public class SkuInfo implements Parcelable {

    public final String skuId;
    public final String inAppId;
    public final String currency;
    public final double price;

    public SkuInfo(String skuId, String currency, double price) {
        this.skuId = skuId;
        // A copy of skuId; both always hold the same id.
        this.inAppId = skuId;
        this.currency = currency;
        this.price = price;
    }

    protected SkuInfo(Parcel in) {
        // Reads back through the main constructor, so inAppId is restored from skuId without being
        // parceled.
        this(in.readString(), in.readString(), in.readDouble());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(skuId);
        dest.writeString(currency);
        dest.writeDouble(price);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SkuInfo> CREATOR = new Creator<SkuInfo>() {
        @Override
        public SkuInfo createFromParcel(Parcel in) {
            return new SkuInfo(in);
        }

        @Override
        public SkuInfo[] newArray(int size) {
            return new SkuInfo[size];
        }
    };
}
