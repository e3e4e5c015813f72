/*
 * Holds one timed pose entry from the video metadata; it has no setters, and getStart turns its
 * stored seconds into whole milliseconds.
 */
package yoga.data.model.meta.readonly;

public class MetaStreamPose {
    private int id;
    private float start;
    private int type;
    private int freeze;
    private int cam;
    private int idx;

    public MetaStreamPose() {
    }

    public int getCam() {
        return cam;
    }

    public int getId() {
        return id;
    }

    public int getIdx() {
        return idx;
    }

    public int getType() {
        return type;
    }

    public int getFreeze() {
        return freeze;
    }

    // start is stored in seconds; returned in milliseconds
    public int getStart() {
        // The cast truncates toward zero, so 1.2345 s gives 1234; a float beyond int range is
        // clamped to Integer.MAX_VALUE.
        return (int) (start * 1000);
    }
}
