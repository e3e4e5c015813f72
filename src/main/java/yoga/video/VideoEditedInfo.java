package yoga.video;

import java.io.File;

/**
 * A video message to convert: its source, the file to write and the rotation to keep.
 */
public class VideoEditedInfo {
    public final File source;
    public final File destination;
    public final int rotation;

    public VideoEditedInfo(File source, File destination, int rotation) {
        this.source = source;
        this.destination = destination;
        this.rotation = rotation;
    }

    @Override
    public String toString() {
        return "VideoEditedInfo{source=" + source + ", destination=" + destination + ", rotation=" + rotation + '}';
    }
}
