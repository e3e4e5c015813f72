/*
 * Holds final references to the video, image and audio files that DownloadCallback.onComplete
 * receives.
 */
package yoga.download;

import java.io.File;

public class OutputFiles {
    public final File videoFile;
    public final File imageFile;
    public final File audioFile;

    public OutputFiles(File videoFile, File imageFile, File audioFile) {
        this.videoFile = videoFile;
        this.imageFile = imageFile;
        this.audioFile = audioFile;
    }
}
