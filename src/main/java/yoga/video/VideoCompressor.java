package yoga.video;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.IOException;

/**
 * Prepares a recorded video for sending as a message.
 */
public class VideoCompressor {

    /**
     * The converted copy of the source: same base name, in the given folder, as MP4.
     */
    public File getOutputFile(File directory, File source) {
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        return new File(directory, (dot > 0 ? name.substring(0, dot) : name) + ".mp4");
    }

    /**
     * Reads the source's rotation; null when it has no readable video track.
     */
    public VideoEditedInfo prepareEditedInfo(File source, File destination) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(source.getAbsolutePath());
            if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) == null) {
                return null;
            }
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            return new VideoEditedInfo(source, destination, rotation == null ? 0 : Integer.parseInt(rotation));
        } catch (RuntimeException e) {
            return null;
        } finally {
            retriever.release();
        }
    }
}
