/*
 * Image frame entry for the practice player that extends the shared id-and-path item with an image
 * type number. Parcelling writes the parent's fields first and then imageType, and the Parcel
 * constructor reads them back in that same order, so both sides must change together.
 */
package yoga.data.model.practice.readonly.player;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PracticeFrameItem extends PracticeMediaItem implements Parcelable, Serializable {

    public static int IMAGE = 3;

    public final int imageType;

    public static final Parcelable.Creator<PracticeFrameItem> CREATOR = new Parcelable.Creator<PracticeFrameItem>() {
        @Override
        public PracticeFrameItem createFromParcel(Parcel source) {
            return new PracticeFrameItem(source);
        }

        @Override
        public PracticeFrameItem[] newArray(int size) {
            return new PracticeFrameItem[size];
        }
    };

    public PracticeFrameItem(long itemId, String path, int imageType) {
        super(itemId, path);

        this.imageType = imageType;
    }


    public PracticeFrameItem(Parcel in) {
        super(in);
        // Read only after super(in) has taken the id and path, matching the order in
        // writeToParcel.
        imageType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(imageType);
    }


}
