/*
 * Immutable description of one media piece, a frame image or a video, with its path, duration,
 * animation duration, pose id, default camera, pose offset and an optional proxy flag, bucket and
 * server. Objects come from one of two constructors or from a Parcel, and VideoItem combines a
 * video and a frame instance. Parcelling writes ten fields in a fixed order that the Parcel
 * constructor reads back one to one, so adding or moving a field means editing both together.
 */
package yoga.data.model.practice.readonly.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.data.entity.MutableEntity;

import java.io.Serializable;

public class VideoItemEntity extends MutableEntity implements Parcelable, Serializable {

    public static int FRAME = 0;
    /**
     * Values meant for mType and returned by getMediaType; the constructors accept any int and do
     * not check it.
     */
    public static int VIDEO = 1;

    private final long mPoseId;
    private final int mDuration;
    private final int mDurationAnimation;
    private final String mPath;
    private final int mType; // 0 - frame(image), 1 - video

    private final int mDefaultCamera;
    private final int mPoseOffset;

    /**
     * Only the long constructor sets these; the short one leaves the flag false and bucket and
     * server null.
     */
    private final boolean mProxyToAWS;
    private final String mBucket;
    private final String mServer;

    public static final Parcelable.Creator<VideoItemEntity> CREATOR = new Parcelable.Creator<VideoItemEntity>() {
        @Override
        public VideoItemEntity createFromParcel(Parcel source) {
            return new VideoItemEntity(source);
        }

        @Override
        public VideoItemEntity[] newArray(int size) {
            return new VideoItemEntity[size];
        }
    };

    /**
     * Short form without offset or remote settings: duration doubles as the animation duration, so
     * a duration of 4000 gives getDurationAnimation 4000, and the pose offset is 0.
     */
    public VideoItemEntity(String path, int duration, int videoType, long poseId, int defaultCamera) {

        this.mDuration = duration;
        this.mPath = path;
        this.mType = videoType;
        this.mPoseId = poseId;
        this.mDefaultCamera = defaultCamera;
        this.mPoseOffset = 0;
        this.mProxyToAWS = false;
        this.mBucket = null;
        this.mServer = null;
        this.mDurationAnimation = duration;
    }

    public VideoItemEntity(String path, boolean proxyToAWS, String bucket, String server,
                           int duration, int durationAnimation, int poseOffset, int videoType, long poseId, int defaultCamera) {

        this.mDuration = duration;
        this.mPath = path;
        this.mType = videoType;
        this.mPoseId = poseId;
        this.mDefaultCamera = defaultCamera;
        this.mPoseOffset = poseOffset;
        this.mProxyToAWS = proxyToAWS;
        this.mBucket = bucket;
        this.mServer = server;
        this.mDurationAnimation = durationAnimation;
    }

    public VideoItemEntity(Parcel in) {

        // The read order must match writeToParcel exactly, starting with the path and ending with
        // the animation duration.
        mPath = in.readString();
        mType = in.readInt();
        mDuration = in.readInt();
        mPoseId = in.readLong();
        mDefaultCamera = in.readInt();
        mPoseOffset = in.readInt();
        // The boolean travels as one byte: writeToParcel stores 1 for true and 0 for false, and
        // any positive byte reads back as true.
        mProxyToAWS = in.readByte() > 0;
        mBucket = in.readString();
        mServer = in.readString();
        mDurationAnimation = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPath);
        dest.writeInt(mType);
        dest.writeInt(mDuration);
        dest.writeLong(mPoseId);
        dest.writeInt(mDefaultCamera);
        dest.writeInt(mPoseOffset);
        dest.writeByte((byte) (mProxyToAWS ? 1 : 0));
        dest.writeString(mBucket);
        dest.writeString(mServer);
        dest.writeInt(mDurationAnimation);
    }

    public boolean getProxyToAWS() {
        return mProxyToAWS;
    }

    public int getDuration() {
        return mDuration;
    }
    public int getDurationAnimation() {
        return mDurationAnimation;
    }

    public String getPath() {
        return mPath;
    }

    public int getMediaType() {
        return mType;
    }

    public long getPoseId() {
        return mPoseId;
    }

    public int getDefaultCamera() {
        return mDefaultCamera;
    }

    public int getPoseOffset() {
        return mPoseOffset;
    }

    public String getBucket() {
        return mBucket;
    }

    public String getServer() {
        return mServer;
    }
}
