/*
 * Describes one camera's video in a pose stream and turns its list of pose entries into a
 * time-to-pose lookup. getKeyframes builds that lookup from meta on the first call and hands back
 * the cached object after that.
 */
package yoga.data.model.meta.readonly;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Its keyframes field carries Gson's @Expose mark and is built lazily from meta on first
 * request.
 */
public class MetaStreamPoseCamera {
    private int gender;
    private int camera;
    private String video;
    private List<MetaStreamPose> meta;
    @Expose private MetaStreamPoseVideoKeyframes keyframes = null;

    private MetaStreamPoseVideoKeyframes calcKeyframes(){
        // A null meta gives null keyframes, and because the cache stays null, every later
        // getKeyframes call runs this again.
        MetaStreamPoseVideoKeyframes result = meta==null?null:new MetaStreamPoseVideoKeyframes();
        if(result != null) {
            for (MetaStreamPose metaStreamPose : meta) {
                // Entries with freeze equal to 1 add no keyframe, so a lookup inside one of them
                // returns the pose that came before.
                if(metaStreamPose.getFreeze() != 1) {
                    result.addPose(metaStreamPose.getStart(), metaStreamPose.getIdx());
                }
            }
        }
        return result;
    }

    public MetaStreamPoseVideoKeyframes getKeyframes() {
        if(keyframes == null){
            keyframes = calcKeyframes();
        }
        return keyframes;
    }

    public int getGender() {
        return gender;
    }

    public int getCamera() {
        return camera;
    }

    public String getVideo() {
        return video;
    }

    public List<MetaStreamPose> getStreamPoseMeta() {
        return meta;
    }

    @Override
    public String toString() {
        return "Gender: "+gender+", camera: "+camera+", video: "+video+", meta: "+(meta != null? meta.size():"null");
    }
}
