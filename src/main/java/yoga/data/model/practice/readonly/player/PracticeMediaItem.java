/*
 * Base media entry for the practice player: an immutable item id and path that can go through an
 * Android Parcel or Java serialization. Subclasses call writeToParcel here before appending their
 * own fields and read theirs after the Parcel constructor, so the long-then-string order must not
 * change.
 */
package yoga.data.model.practice.readonly.player;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PracticeMediaItem implements Parcelable, Serializable {


    public final long itemId;
    public final String path;

    public static final Parcelable.Creator<PracticeMediaItem> CREATOR = new Parcelable.Creator<PracticeMediaItem>() {
        @Override
        public PracticeMediaItem createFromParcel(Parcel source) {
            return new PracticeMediaItem(source);
        }

        @Override
        public PracticeMediaItem[] newArray(int size) {
            return new PracticeMediaItem[size];
        }
    };

    public PracticeMediaItem(long itemId, String path) {
        this.itemId = itemId;
        this.path = path;
    }

    /**
     * Reads the id and then the path, mirroring writeToParcel; a null path written with
     * writeString comes back as null.
     */
    protected PracticeMediaItem(Parcel in) {
        itemId = in.readLong();
        path = in.readString();
    }

    @Override
    public String toString() {
        return "Item id=" + itemId + ", url=" + path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(itemId);
        dest.writeString(path);
    }
}
