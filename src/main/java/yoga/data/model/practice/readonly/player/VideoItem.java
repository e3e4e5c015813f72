/*
 * Pairs an optional video entity with an optional image entity and answers questions about the
 * pair. Either reference may be null: each getter substitutes 0 for a missing part, and pose id
 * and default camera fall back from the video to the image. Both entities travel through a Parcel
 * as nested Parcelables, video first.
 */
package yoga.data.model.practice.readonly.player;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import yoga.config.AppSettings;
import yoga.util.Logger;

public class VideoItem implements Parcelable, Serializable {

    private static final String TAG = VideoItem.class.getSimpleName();
    /**
     * getDuration logs its parts only on debug builds.
     */
    private static final boolean LOG = AppSettings.isDebugBuild;

    public final VideoItemEntity videoItemEntity;
    public final VideoItemEntity imageItemEntity;

    public static final Parcelable.Creator<VideoItem> CREATOR = new Parcelable.Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel source) {
            return new VideoItem(source);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };

    public VideoItem(VideoItemEntity videoItemEntity, VideoItemEntity imageItemEntity) {
        this.videoItemEntity = videoItemEntity;
        this.imageItemEntity = imageItemEntity;
    }

    protected VideoItem(Parcel in) {
        // Must read in the order writeToParcel writes; writeParcelable accepts null and
        // readParcelable then returns null, which is why every getter checks for null.
        videoItemEntity = in.readParcelable(VideoItemEntity.class.getClassLoader());
        imageItemEntity = in.readParcelable(VideoItemEntity.class.getClassLoader());
    }

    public int getDuration() {
        if (LOG) {
            Logger.debug(TAG, "Duration video=" + (videoItemEntity != null ? videoItemEntity.getDuration() : 0) +
                    ", duration frame=" + (imageItemEntity != null ? imageItemEntity.getDuration() : 0));
        }
        // The total is the sum of both parts: video 5000 plus frame 2000 gives 7000; with only the
        // frame it is 2000, and with neither it is 0.
        return (videoItemEntity != null ? videoItemEntity.getDuration() : 0) +
                (imageItemEntity != null ? imageItemEntity.getDuration() : 0);
    }

    public int getVideoDurationAnimation(){
        // Only the video part supplies animation duration and pose offset; an image-only item
        // reports 0 for both.
        return (videoItemEntity != null ? videoItemEntity.getDurationAnimation() : 0);
    }


    public int getVideoPoseOffset() {
        return (videoItemEntity != null ? videoItemEntity.getPoseOffset() : 0);
    }

    public int getDefaultCamera() {
        // The video wins when present: video camera 2 and image camera 1 give 2, and the image's
        // value is used only when the video is null.
        return (videoItemEntity != null ? videoItemEntity.getDefaultCamera() :
                imageItemEntity != null ? imageItemEntity.getDefaultCamera() : 0);
    }

    public long getPoseId() {
        return (videoItemEntity != null ? videoItemEntity.getPoseId() :
                imageItemEntity != null ? imageItemEntity.getPoseId() : 0);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(videoItemEntity, flags);
        dest.writeParcelable(imageItemEntity, flags);
    }
}
