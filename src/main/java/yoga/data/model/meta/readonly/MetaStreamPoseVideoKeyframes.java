/*
 * Maps start times in milliseconds to pose indexes and finds the pose active at a given time. It
 * is Parcelable and writes the whole TreeMap as one Serializable value.
 */
package yoga.data.model.meta.readonly;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;
import java.util.TreeMap;

public class MetaStreamPoseVideoKeyframes implements Parcelable{
    private TreeMap<Integer, Integer> keyframes = new TreeMap<>();

    /**
     * Walks every entry in ascending time order and keeps the last key that is <= time. With 0->1
     * and 5000->2, time 4999 gives 1 and 5000 gives 2. Any time before the first key gives null.
     */
    public Integer getPoseNumberByTime(Integer time){
        Integer result = null;
        for(Map.Entry<Integer, Integer> entry : keyframes.entrySet()){
            if(entry.getKey()<=time){
                result = entry.getValue();
            }
        }
        return result;
    }

    public void addPose(Integer time, Integer poseNumber){
        // A second pose at the same time replaces the first one.
        keyframes.put(time,poseNumber);
    }

    public MetaStreamPoseVideoKeyframes() {
    }

    protected MetaStreamPoseVideoKeyframes(Parcel in) {
        // Reads back the single value that writeToParcel writes, so the two must stay in step.
        keyframes = (TreeMap<Integer, Integer>) in.readSerializable();
    }

    public static final Creator<MetaStreamPoseVideoKeyframes> CREATOR = new Creator<MetaStreamPoseVideoKeyframes>() {
        @Override
        public MetaStreamPoseVideoKeyframes createFromParcel(Parcel in) {
            return new MetaStreamPoseVideoKeyframes(in);
        }

        @Override
        public MetaStreamPoseVideoKeyframes[] newArray(int size) {
            return new MetaStreamPoseVideoKeyframes[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(keyframes);
    }
}
