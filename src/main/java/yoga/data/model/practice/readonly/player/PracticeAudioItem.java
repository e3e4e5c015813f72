/*
 * Audio entry for the practice player that adds no fields to PracticeMediaItem, so it parcels only
 * the parent's id and path; its own CREATOR makes unparcelled objects come back as
 * PracticeAudioItem rather than the base type.
 */
package yoga.data.model.practice.readonly.player;

import android.os.Parcel;
import android.os.Parcelable;

public class PracticeAudioItem extends PracticeMediaItem {


    public static final Parcelable.Creator<PracticeAudioItem> CREATOR = new Parcelable.Creator<PracticeAudioItem>() {
        @Override
        public PracticeAudioItem createFromParcel(Parcel source) {
            return new PracticeAudioItem(source);
        }

        @Override
        public PracticeAudioItem[] newArray(int size) {
            return new PracticeAudioItem[size];
        }
    };

    public PracticeAudioItem(long itemId, String path) {
        super(itemId, path);
    }

    public PracticeAudioItem(Parcel in) {
        super(in);
    }
}
