/*
 * Holds, unchanged after construction, the media for one pose step during playback: optional
 * audio, frame and video items, plus practice and pose ids, sort order, camera values, sex and two
 * image paths. The constructor builds a key by joining the three items' paths, where a missing
 * item adds an empty string. It is Parcelable, with a field order shared by the Parcel constructor
 * and writeToParcel, and it is also marked Serializable.
 */
package yoga.data.model.practice.readonly;

import android.os.Parcel;
import android.os.Parcelable;

import com.data.entity.MutableEntity;

import java.io.Serializable;

import yoga.config.AppSettings;
import yoga.data.model.practice.readonly.player.PracticeFrameItem;
import yoga.data.model.practice.readonly.player.PracticeMediaItem;
import yoga.data.model.practice.readonly.player.PracticeVideoItem;
import yoga.util.Logger;

public class PracticePoseMediaItemEntity extends MutableEntity implements Parcelable, Serializable {
    private static final String TAG = PracticePoseMediaItemEntity.class.getSimpleName();
    private static final boolean LOG = AppSettings.isDebugBuild;

    public final PracticeMediaItem practiceAudioItem;
    public final PracticeFrameItem practiceFrameItem;
    public final PracticeVideoItem practiceVideoItem;

    public final long practiceId;
    public final long poseId;

    public final String imagePath;
    public final String imageSmallPath;

    public final int sortOrder;
    public final int camera;
    public final int defaultCamera;
    public final int sex;

    public final String key;

    public PracticePoseMediaItemEntity(
            long practiceId, long poseId, int sortOrder, int camera, int defaultCamera, int sex, String imagePath,String imageSmallPath,
            PracticeMediaItem practiceAudioItem, PracticeFrameItem practiceFrameItem,
            PracticeVideoItem practiceVideoItem) {
        this.practiceAudioItem = practiceAudioItem;
        this.practiceFrameItem = practiceFrameItem;
        this.practiceVideoItem = practiceVideoItem;

        this.imagePath=imagePath;
        this.imageSmallPath=imageSmallPath;

        this.practiceId = practiceId;
        this.poseId = poseId;
        this.sortOrder = sortOrder;

        this.camera=camera;
        this.defaultCamera=defaultCamera;

        this.sex=sex;

        // Example: audio path "a.mp3", no frame item and video path "v.mp4" give the key
        // "a.mp3v.mp4"; with all three items null the key is an empty string.
        this.key = (practiceAudioItem != null ? practiceAudioItem.path : "") + (practiceFrameItem != null ? practiceFrameItem.path : "") + (practiceVideoItem != null ? practiceVideoItem.path : "");
        // Logs the key only when AppSettings.isDebugBuild was true when the class loaded.
        if (LOG) Logger.debug(TAG, "For pose " + poseId + " with sort order " + sortOrder + " key: " + key);
    }

    /**
     * The key is read as stored rather than rebuilt from the items, so it keeps the value the
     * first constructor computed. A null item written by writeParcelable comes back as null here.
     */
    public PracticePoseMediaItemEntity(Parcel in) {
        this.practiceAudioItem = in.readParcelable(PracticeMediaItem.class.getClassLoader());
        this.practiceFrameItem = in.readParcelable(PracticeFrameItem.class.getClassLoader());
        this.practiceVideoItem = in.readParcelable(PracticeVideoItem.class.getClassLoader());

        practiceId = in.readLong();
        poseId = in.readLong();

        sortOrder = in.readInt();
        camera = in.readInt();
        defaultCamera=in.readInt();
        sex = in.readInt();
        key = in.readString();

        imagePath = in.readString();
        imageSmallPath=in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the three items first, then the two ids, the four ints, the key and finally the
        // two image paths; the Parcel constructor reads them back in this same order.
        dest.writeParcelable(practiceAudioItem, flags);
        dest.writeParcelable(practiceFrameItem, flags);
        dest.writeParcelable(practiceVideoItem, flags);
        dest.writeLong(practiceId);
        dest.writeLong(poseId);
        dest.writeInt(sortOrder);
        dest.writeInt(camera);
        dest.writeInt(defaultCamera);
        dest.writeInt(sex);
        dest.writeString(key);
        dest.writeString(imagePath);
        dest.writeString(imageSmallPath);

    }

    /**
     * Android looks up this field by the name CREATOR to rebuild instances through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<PracticePoseMediaItemEntity> CREATOR = new Parcelable.Creator<PracticePoseMediaItemEntity>() {
        @Override
        public PracticePoseMediaItemEntity createFromParcel(Parcel source) {
            return new PracticePoseMediaItemEntity(source);
        }
        @Override
        public PracticePoseMediaItemEntity[] newArray(int size) {
            return new PracticePoseMediaItemEntity[size];
        }
    };
}
