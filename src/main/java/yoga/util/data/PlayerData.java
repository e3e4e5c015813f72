/*
 * Carries one snapshot of the player across a Parcel as final fields, from the media maps and pose
 * names to the position, camera and play state. The short constructor fills the description,
 * sharing type, sex, streaming flag and keyframes with null, 0, 0, false and null. Every instance,
 * including one rebuilt from a parcel, goes through the full constructor, so the duplicated fields
 * are always set from their twins.
 */
package yoga.util.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;

import yoga.data.model.meta.readonly.MetaStreamPoseVideoKeyframes;
import yoga.data.model.practice.readonly.PracticePoseMediaItemEntity;
import yoga.data.model.practice.readonly.player.VideoItem;

/**
 * The player's state handed between the embedded and the full-screen player. The entity id is
 * read as id and as entityId, the camera as camera and as defaultCamera.
 */
public class PlayerData implements Parcelable {

    public final long id;
    /**
     * Always equal to id. It is not written to the parcel but is restored from id.
     */
    public final long entityId;
    public final long externalId;
    public final HashMap<Integer, ArrayList<PracticePoseMediaItemEntity>> mediaItems;
    public final HashMap<Integer, ArrayList<VideoItem>> videoItems;
    public final PracticePosesNames posesNames;
    public final SparseArray<Uri> audioUris;
    public final int duration;
    public final int progress;
    public final int currentPose;
    public final int mediaType;
    public final int camera;
    /**
     * Always equal to camera. Like entityId, it is not parceled on its own.
     */
    public final int defaultCamera;
    public final int playState;
    public final ImageInfo imageInfo;
    public final String name;
    public final String description;
    public final int sharingType;
    public final int sex;
    public final boolean streaming;
    public final MetaStreamPoseVideoKeyframes keyframes;

    public PlayerData(long id, long externalId, HashMap<Integer, ArrayList<PracticePoseMediaItemEntity>> mediaItems,
                      HashMap<Integer, ArrayList<VideoItem>> videoItems, PracticePosesNames posesNames,
                      SparseArray<Uri> audioUris, int duration, int progress, int currentPose, int mediaType,
                      int camera, int playState, ImageInfo imageInfo, String name) {
        this(id, externalId, mediaItems, videoItems, posesNames, audioUris, duration, progress, currentPose,
                mediaType, camera, playState, imageInfo, name, null, 0, 0, false, null);
    }

    public PlayerData(long id, long externalId, HashMap<Integer, ArrayList<PracticePoseMediaItemEntity>> mediaItems,
                      HashMap<Integer, ArrayList<VideoItem>> videoItems, PracticePosesNames posesNames,
                      SparseArray<Uri> audioUris, int duration, int progress, int currentPose, int mediaType,
                      int camera, int playState, ImageInfo imageInfo, String name, String description,
                      int sharingType, int sex, boolean streaming, MetaStreamPoseVideoKeyframes keyframes) {
        this.id = id;
        this.entityId = id;
        this.externalId = externalId;
        this.mediaItems = mediaItems;
        this.videoItems = videoItems;
        this.posesNames = posesNames;
        this.audioUris = audioUris;
        this.duration = duration;
        this.progress = progress;
        this.currentPose = currentPose;
        this.mediaType = mediaType;
        this.camera = camera;
        this.defaultCamera = camera;
        this.playState = playState;
        this.imageInfo = imageInfo;
        this.name = name;
        this.description = description;
        this.sharingType = sharingType;
        this.sex = sex;
        this.streaming = streaming;
        this.keyframes = keyframes;
    }

    /**
     * readValue returns Object, so the map and sparse-array values are cast back to the types
     * writeToParcel wrote.
     */
    @SuppressWarnings("unchecked")
    protected PlayerData(Parcel in) {
        // Java evaluates these arguments left to right, so each read takes the next value in
        // writeToParcel's order. The six readInt calls before imageInfo are duration, progress,
        // currentPose, mediaType, camera and playState, and the streaming flag comes back as an
        // int where nonzero means true.
        this(in.readLong(), in.readLong(),
                (HashMap<Integer, ArrayList<PracticePoseMediaItemEntity>>) in.readValue(PlayerData.class.getClassLoader()),
                (HashMap<Integer, ArrayList<VideoItem>>) in.readValue(PlayerData.class.getClassLoader()),
                (PracticePosesNames) in.readParcelable(PracticePosesNames.class.getClassLoader()),
                (SparseArray<Uri>) in.readValue(PlayerData.class.getClassLoader()),
                in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(),
                (ImageInfo) in.readParcelable(ImageInfo.class.getClassLoader()),
                in.readString(), in.readString(), in.readInt(), in.readInt(), in.readInt() != 0,
                (MetaStreamPoseVideoKeyframes) in.readParcelable(MetaStreamPoseVideoKeyframes.class.getClassLoader()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(externalId);
        // writeValue tags each object with its type, so readValue can rebuild the maps and the
        // sparse array.
        dest.writeValue(mediaItems);
        dest.writeValue(videoItems);
        dest.writeParcelable(posesNames, flags);
        dest.writeValue(audioUris);
        dest.writeInt(duration);
        dest.writeInt(progress);
        dest.writeInt(currentPose);
        dest.writeInt(mediaType);
        // Only camera is written; defaultCamera is rebuilt from it.
        dest.writeInt(camera);
        dest.writeInt(playState);
        dest.writeParcelable(imageInfo, flags);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeInt(sharingType);
        dest.writeInt(sex);
        // Booleans are written as 1 or 0 to match the nonzero check when read.
        dest.writeInt(streaming ? 1 : 0);
        dest.writeParcelable(keyframes, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PlayerData> CREATOR = new Creator<PlayerData>() {
        @Override
        public PlayerData createFromParcel(Parcel in) {
            return new PlayerData(in);
        }

        @Override
        public PlayerData[] newArray(int size) {
            return new PlayerData[size];
        }
    };
}
