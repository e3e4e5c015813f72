/*
 * Adds a pose id to ImageInfo so that receivers know which pose the image belongs to; an
 * ImageEntity serves as the image source.
 */
package yoga.util.data;

import android.os.Parcel;

import yoga.data.model.media.ImageEntity;

/**
 * The image a pose now shows, sent to the pose lists when the user switches its sex.
 */
public class PoseImageInfo extends ImageInfo {

    public final long poseId;

    public PoseImageInfo(long poseId, ImageEntity image) {
        super(image);
        this.poseId = poseId;
    }

    /**
     * The parent's fields come first and then the id, matching writeToParcel.
     */
    protected PoseImageInfo(Parcel in) {
        super(in);
        poseId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(poseId);
    }

    /**
     * Declared here so that unparceling yields a PoseImageInfo, not the parent type.
     */
    public static final Creator<PoseImageInfo> CREATOR = new Creator<PoseImageInfo>() {
        @Override
        public PoseImageInfo createFromParcel(Parcel in) {
            return new PoseImageInfo(in);
        }

        @Override
        public PoseImageInfo[] newArray(int size) {
            return new PoseImageInfo[size];
        }
    };
}
