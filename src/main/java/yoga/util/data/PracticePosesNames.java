/*
 * Two parallel lists hold each pose's name and second name at the same index. They are filled
 * either from a practice's pose items or from a single pose.
 */
package yoga.util.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import yoga.data.item.PracticePoseItemsResult;
import yoga.data.model.practice.readonly.PracticePoseItemEntity;

/**
 * The title and second title of each pose of a practice, by pose position.
 */
public class PracticePosesNames implements Parcelable {

    public final ArrayList<String> names;
    public final ArrayList<String> secondaryNames;

    public PracticePosesNames(PracticePoseItemsResult result) {
        names = new ArrayList<>();
        secondaryNames = new ArrayList<>();
        // Index i of both lists is pose i of the result, so a caller reads both names with the
        // same position.
        for (int i = 0; i < result.size(); i++) {
            PracticePoseItemEntity pose = result.getPoseItem(i);
            names.add(pose.getName().getCurrentString());
            secondaryNames.add(pose.getNameS().getCurrentString());
        }
    }

    /**
     * Gives lists of length one, for a single pose.
     */
    public PracticePosesNames(String name, String secondaryName) {
        names = new ArrayList<>();
        secondaryNames = new ArrayList<>();
        names.add(name);
        secondaryNames.add(secondaryName);
    }

    /**
     * The lists are read back in the order writeToParcel writes them, names before secondaryNames.
     */
    protected PracticePosesNames(Parcel in) {
        names = in.createStringArrayList();
        secondaryNames = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(names);
        dest.writeStringList(secondaryNames);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PracticePosesNames> CREATOR = new Creator<PracticePosesNames>() {
        @Override
        public PracticePosesNames createFromParcel(Parcel in) {
            return new PracticePosesNames(in);
        }

        @Override
        public PracticePosesNames[] newArray(int size) {
            return new PracticePosesNames[size];
        }
    };
}
