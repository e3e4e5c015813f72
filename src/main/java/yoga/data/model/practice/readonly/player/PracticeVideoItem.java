/*
 * Video entry for the practice player: the shared id and path plus a videoType number.
 * writeToParcel appends videoType after the parent's fields, and the Parcel constructor reads it
 * last, after super(in) has taken the id and path.
 */
package yoga.data.model.practice.readonly.player;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PracticeVideoItem extends PracticeMediaItem implements Parcelable, Serializable {

    public final int videoType;

    public static final Parcelable.Creator<PracticeVideoItem> CREATOR = new Parcelable.Creator<PracticeVideoItem>() {
        @Override
        public PracticeVideoItem createFromParcel(Parcel source) {
            return new PracticeVideoItem(source);
        }

        @Override
        public PracticeVideoItem[] newArray(int size) {
            return new PracticeVideoItem[size];
        }
    };

    public PracticeVideoItem(long itemId, String path, int videoType) {
        super(itemId, path);

        this.videoType = videoType;
    }

    public PracticeVideoItem(Parcel in) {
        super(in);
        // Any new field must be written and read at the same position on both sides, or every
        // later value shifts.
        videoType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(videoType);
    }
}
