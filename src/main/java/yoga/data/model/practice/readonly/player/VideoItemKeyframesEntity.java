/*
 * Pairs an int time offset with a related pose id and moves both through an Android Parcel.
 * writeToParcel writes the int and then the long, and the Parcel constructor reads them back in
 * that same order, so the two must change together.
 */
package yoga.data.model.practice.readonly.player;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoItemKeyframesEntity implements Parcelable {


    private int mFrameTimeOffset;
    private long mRelatedPoseId;

    public static final Parcelable.Creator<VideoItemKeyframesEntity> CREATOR = new Parcelable.Creator<VideoItemKeyframesEntity>() {
        @Override
        public VideoItemKeyframesEntity createFromParcel(Parcel source) {
            return new VideoItemKeyframesEntity(source);
        }

        @Override
        public VideoItemKeyframesEntity[] newArray(int size) {
            return new VideoItemKeyframesEntity[size];
        }
    };

    public VideoItemKeyframesEntity(int frameTimeOffset, long relatedPoseId) {

        mFrameTimeOffset = frameTimeOffset;
        mRelatedPoseId = relatedPoseId;
    }

    /**
     * Returns the stored time offset, since the class has no separate duration field.
     */
    public int getFrameDuration() {
        return mFrameTimeOffset;
    }

    public long getRelatedPoseId() {
        return mRelatedPoseId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(mFrameTimeOffset);
        dest.writeLong(mRelatedPoseId);
    }

    public VideoItemKeyframesEntity(Parcel in) {

        mFrameTimeOffset = in.readInt();
        mRelatedPoseId = in.readLong();
    }
}
