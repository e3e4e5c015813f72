package yoga.download;

import java.io.File;

import com.renvanix.util.LogHelper;
import yoga.config.AppSettings;

/**
 * Task class that renames the downloaded temporary files after download
 * Sets flag that download was completed or failed
 */

public class FileRenameRunnable implements Runnable {
    private static final String TAG = FileRenameRunnable.class.getSimpleName();
    private static final boolean debugLogging = AppSettings.DEBUG;
    final FileRenameCallback callback;

    /**
     * Creates the rename runnable for the given callback, which gives access to the files of the download.
     */
    FileRenameRunnable(FileRenameCallback renameCallback) {
        callback = renameCallback;
    }

    @Override
    public void run() {
        // The worker thread is recorded first so the task can reach this thread while renaming,
        // and it is cleared again in the finally block.
        this.callback.setWorkerThread(Thread.currentThread());
        File videoFile = null;
        boolean needMoveVideo = false;
        File imageFile = null;
        boolean needMoveImage = false;
        File assetFile = null;
        boolean needMoveAudio = false;
        try {
            // Status 0 is mapped to task state 3 before any file is touched, so listeners see the
            // rename step start.
            this.callback.setDownloadStatus(0);
            if (callback.getRenamedVideo() != null) {
                LogHelper.info(TAG, "Video file already renamed");
            } else {
                videoFile = callback.getVideoFile();
                LogHelper.info(TAG, "Video file for rename " + videoFile);
                if (videoFile != null && videoFile.exists()) {
                    // A failed rename returns null while the flag below stays set, which is how
                    // the finally block detects failure.
                    videoFile = renameWithSuffix(videoFile, 2);
                    needMoveVideo = true;
                }
            }

            if (callback.getRenamedImage() != null) {
                LogHelper.info(TAG, "Image file already renamed");
            } else {
                imageFile = callback.getImageFile();
                if (imageFile != null && imageFile.exists()) {
                    imageFile = renameWithSuffix(imageFile, 1);
                    needMoveImage = true;
                }
            }
            if (callback.getRenamedAudio() != null) {
                LogHelper.info(TAG, "Audio file already renamed");
            } else {
                assetFile = callback.getAudioFile();
                if (assetFile != null && assetFile.exists()) {
                    assetFile = renameWithSuffix(assetFile, 5);
                    needMoveAudio = true;
                }
            }
        } finally {
            // A file that had to be renamed but ended up null means the rename failed
            if ((videoFile == null && needMoveVideo) || (imageFile == null && needMoveImage) || (assetFile == null && needMoveAudio)) {
                callback.setDownloadStatus(-1);
                if (debugLogging) {
                    LogHelper.debug(TAG, "Download failed in FileRenameRunnable");
                }
            } else {
                if (videoFile != null && videoFile.exists()) {
                    this.callback.setFrameFile(videoFile);
                }
                if ((imageFile != null) && imageFile.exists()) {
                    this.callback.setSmallImageFile(imageFile);
                }
                if (assetFile != null && assetFile.exists()) {
                    this.callback.setAssetFile(assetFile);
                }
                // Success is reported even when no file needed renaming, for example when every
                // file was already renamed or absent.
                this.callback.setDownloadStatus(1);
            }
            this.callback.setWorkerThread(null);
            // Clears any interrupt flag left on this thread so it does not carry over to the next
            // task run on it.
            Thread.interrupted();
        }
    }

    /**
     * Replaces every ".tmp" in the absolute path, directories included, with the suffix for the
     * given kind; returns null if File.renameTo fails.
     */
    private File renameWithSuffix(File source, int what) {
        // With suffix ".mp4", "/cache/a.tmp" becomes "/cache/a.mp4"; if the path has no ".tmp",
        // the target equals the source.
        File result = new File(source.getAbsolutePath().replace(".tmp", callback.getSuffix(what)));
        if (debugLogging) {
            LogHelper.info(TAG, "renameFile Rename file " + source.getName() + " to " + result.getName());
        }
        if (!source.renameTo(result)) {
            if (debugLogging) {
                LogHelper.debug(TAG, "renameFile Rename file " + source.getName() + " to " + result.getName() + " FAILED!!!");
            }
            result = null;
        }
        return result;
    }

    /**
     * Defines callbacks for rename task execution.
     */
    static interface FileRenameCallback {

        /**
         * Set the current thread where this task is running
         *
         * @param thread The current thread
         */
        void setWorkerThread(Thread thread);

        /**
         * Set the state of the rename step
         *
         * @param state 0 while running, 1 on success, -1 on failure
         */
        void setDownloadStatus(int state);

        /**
         * Set the renamed video file
         *
         * @param fileName The renamed file
         */
        void setFrameFile(File fileName);

        /**
         * Set the renamed image file
         *
         * @param fileName The renamed file
         */
        void setSmallImageFile(File fileName);

        /**
         * Set the renamed audio file
         *
         * @param fileName The renamed file
         */
        void setAssetFile(File fileName);

        /**
         * Returns file with video if it was renamed already
         */
        File getRenamedVideo();

        /**
         * Returns file with images if it was renamed already
         */
        File getRenamedImage();

        /**
         * Returns file with audio if it was renamed already
         */
        File getRenamedAudio();

        /**
         * Produce suffix for original file
         */
        String getSuffix(int what);

        /**
         * Returns the downloaded video file
         */
        File getVideoFile();

        /**
         * Returns the downloaded image file
         */
        File getImageFile();

        /**
         * Returns the downloaded audio file
         */
        File getAudioFile();
    }
}
