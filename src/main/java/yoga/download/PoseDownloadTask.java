/*
 * Runs on a worker thread to fetch the image, audio and video files of one pose, keeping copies
 * already on disk and downloading the rest through the AWS TransferUtility. run() first turns each
 * media task's mimeType value into a local File, then checks each against checkExistingFile and
 * hands reusable files to the callback; files left unresolved go to downloadFile, which only
 * starts a transfer. Transfer results arrive later in a TransferListener that stores the file on
 * the callback and updates its finished flag and state. The callback is the shared state between
 * run(), the listener and the owning DownloadListener.
 */
package yoga.download;

import android.text.TextUtils;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;

import java.io.File;
import java.net.UnknownHostException;

import com.renvanix.util.LogHelper;
import yoga.config.AppSettings;
import yoga.util.Logger;

/**
 * Runnable for one pose package; every result, state and thread reference is written to the
 * DownloadListener passed in.
 */
public class PoseDownloadTask extends FileDownloadRunnable {
    private static final String TAG = PoseDownloadTask.class.getSimpleName();
    private static final boolean DEBUG = AppSettings.DEBUG;

    PoseDownloadTask(DownloadListener _callback) {
        super(_callback);
    }

    @Override
    public void run() {
        // The worker thread is recorded on the callback and set back to null on the success paths
        // below.
        callback.setWorkerThread(Thread.currentThread());
        android.os.Process.setThreadPriority(callback.getPriority());

        if (DEBUG) {
            LogHelper.info(TAG, "Start load package for pose id=" + callback.getTaskId());
        }

        // The tasks' mimeType values are used as local file paths; a missing task or empty value
        // leaves the matching File null.
        String imagePath = callback.getImageTask() != null ? callback.getImageTask().mimeType : null;
        String videoPath = callback.getVideoTask() != null ? callback.getVideoTask().mimeType : null;
        File imageFile = null;
        File videoFile = null;
        if (!TextUtils.isEmpty(imagePath)) {
            imageFile = new File(imagePath);
        }
        if (!TextUtils.isEmpty(videoPath)) {
            videoFile = new File(videoPath);
        }
        File audioFile = null;
        if (callback.getAudioTask() != null && !TextUtils.isEmpty(callback.getAudioTask().mimeType)) {
            // Like image and video, an empty or null audio path leaves the audio file null.
            audioFile = new File(callback.getAudioTask().mimeType);
        }

        try {

            // Cancellation is checked between every step, and throwing InterruptedException routes
            // it to the same finish handling as errors.
            if (callback.isCancelled()) {
                throw new InterruptedException();
            }
            // A usable existing image is handed to setSmallImageFile; otherwise any stale file at
            // the target path is deleted so the download starts fresh.
            File frameFile = checkExistingFile(imageFile, callback.getImageTask());
            if (frameFile != null && frameFile.exists()) {
                callback.setSmallImageFile(frameFile);
            } else {
                if (imageFile != null && imageFile.exists()) {
                    imageFile.delete();
                }
                frameFile = imageFile;
            }


            if (callback.isCancelled()) {
                throw new InterruptedException();
            }

            // An existing audio file replaces audioFile, so the download step below sees it exists
            // and skips it.
            File assetFile = checkExistingFile(audioFile, callback.getAudioTask());
            if (assetFile != null && assetFile.exists()) {
                callback.setAssetFile(assetFile);
                audioFile = assetFile;
            } else if (audioFile != null && audioFile.exists()) {
                audioFile.delete();
            }


            if (callback.isCancelled()) {
                throw new InterruptedException();
            }

            // An existing video file is handed to setFrameFile and replaces videoFile, skipping
            // its download below.
            File smallImageFile = checkExistingFile(videoFile, callback.getVideoTask());
            if (smallImageFile != null && smallImageFile.exists()) {
                callback.setFrameFile(smallImageFile);
                videoFile = smallImageFile;
            } else if (videoFile != null && videoFile.exists()) {
                videoFile.delete();
            }


            if (callback.isCancelled()) {
                throw new InterruptedException();
            }

            //frame file
            if (frameFile == null || !frameFile.exists()) {
                // A download is started only when the task exists, even if the target File is
                // null.
                if(callback.getImageTask() != null)
                    downloadFile(frameFile, callback.getImageTask());
            }

            if (callback.isCancelled()) {
                throw new InterruptedException();
            }
            //audio file
            if (audioFile == null || !audioFile.exists()) {
                if(callback.getAudioTask() != null)
                    downloadFile(audioFile, callback.getAudioTask());
            }

            if (callback.isCancelled()) {
                throw new InterruptedException();
            }
            //video file
            if (videoFile == null || !videoFile.exists()) {
                if(callback.getVideoTask() != null)
                    downloadFile(videoFile, callback.getVideoTask());
            }

            if (callback.isCancelled()) {
                throw new InterruptedException();
            }

            // Reached as soon as the transfers are started, not when they finish; the state is set
            // only if setFinished(true) returns true.
            if (callback.setFinished(true)) {
                callback.setState(1);
                callback.setWorkerThread(null);
            }




        } catch (UnknownHostException e) {
            if (DEBUG)
                LogHelper.error(TAG, "File downloaded error, no internet connection: ", e);
            if (callback.setFinished(true)) {
                callback.setState(1);
                callback.setWorkerThread(null);
            } else {
                // The state becomes -3 only when setFinished(true) returns false.
                callback.setState(-3);
            }
        } catch (InterruptedException e) {
            if (callback.setFinished(true)) {
                callback.setState(1);
                callback.setWorkerThread(null);
            } else {
                callback.setState(-3);
            }
        } catch (Exception e) {
            if (DEBUG)
                LogHelper.debug(TAG, "File downloaded error when : " + e.getMessage());
            if (callback.setFinished(true)) {
                callback.setState(1);
                callback.setWorkerThread(null);
            } else {
                callback.setState(-3);
            }
        } catch (Throwable e) {
            // Bookkeeping runs for errors too, then the Throwable is rethrown so it still reaches
            // the thread.
            if (callback.setFinished(true)) {
                callback.setState(1);
                callback.setWorkerThread(null);
            }
            throw e;
        }
    }

    /**
     * Splits the URL at its last two slashes, e.g. "x/media/clip.mp4" gives bucket "media" and key
     * "clip.mp4". A URL without any slash makes substring(0, -1) throw, which run() catches as an
     * Exception.
     */
    private void downloadFile(final File file, final MediaSource source) throws UnknownHostException {
        int lastIndexOf = source.url.lastIndexOf('/');
        String bucket = source.url.substring(0, lastIndexOf);
        int bucketLastIndexOf = bucket.lastIndexOf('/');
        String _bucket = bucket.substring(bucketLastIndexOf + 1, bucket.length());
        String objectKey = source.url.substring(lastIndexOf + 1, source.url.length());

        if (DEBUG)
            Logger.debug(TAG, "Bucket=" + _bucket + ", object key=" + objectKey);

        DownloadManager downloadManager = DownloadManager.getInstance();
        final TransferUtility transferUtility = downloadManager.getTransferUtility();

        // A null TransferUtility is reported as UnknownHostException so run() handles it as a
        // missing connection.
        if (transferUtility == null)
            throw new UnknownHostException();

        // download() starts the transfer in the background and returns at once; all outcome
        // handling happens in the listener.
        TransferObserver transferObserver = transferUtility.download(_bucket,
                objectKey, file);
        transferObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                if (DEBUG)
                    Logger.debug(TAG, "onState changed " + state + " id " + id);

                if (state == TransferState.COMPLETED) {
                    if(DEBUG)
                        Logger.debug(TAG, "Download complete");

                    // The bitrate value picks which callback setter receives the file; any value
                    // not listed returns early and leaves the callback unchanged.
                    if (source.bitrate == 3 || source.bitrate == 2) {
                        callback.setVideoFile(file);
                    } else if (source.bitrate == 4 || source.bitrate == 1) {
                        callback.setAudioFile(file);
                    } else if (source.bitrate == 5 || source.bitrate == 6) {
                        callback.setImageFile(file);
                    } else {
                        return;
                    }
                    // If setFinished(true) is refused, setFinished(false) is tried and, if
                    // accepted, the state becomes -3.
                    if (callback.setFinished(true)) {
                        callback.setState(1);
                        callback.setWorkerThread(null);
                    } else {
                        if (callback.setFinished(false)) {
                            callback.setState(-3);
                            callback.setWorkerThread(null);
                        }
                    }
                } else if (state == TransferState.WAITING_FOR_NETWORK || state == TransferState.PAUSED ||
                        state == TransferState.FAILED) {
                    // Waiting for network, paused and failed transfers are all treated as a failed
                    // download of this file.
                    if (source.bitrate == 3 || source.bitrate == 2) {
                        callback.setVideoFile(file);
                    } else if (source.bitrate == 4 || source.bitrate == 1) {
                        callback.setAudioFile(file);
                    } else if (source.bitrate == 5 || source.bitrate == 6) {
                        callback.setImageFile(file);
                    } else {
                        return;
                    }
                    if(callback.setFinished(false))
                    {
                        if(DEBUG)
                            Logger.debug(TAG, "Files download error!!!");

                        callback.setState(-3);
                        callback.setWorkerThread(null);
                    }
                    // The transfer record is removed after every failure state, so a paused or
                    // waiting transfer is not resumed later.
                    transferUtility.deleteTransferRecord(id);
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Skipping a zero total avoids division by zero; the long math gives e.g. 512 of
                // 2048 bytes as 25 percent.
                if(bytesTotal != 0) {
                    int percentDone = (int) (bytesCurrent * 100 / bytesTotal);
                    if (callback.getCallback() != null)
                        callback.getCallback().onProgress(file.getAbsolutePath(), callback.getTaskTag(), percentDone, true);
                }
            }

            @Override
            public void onError(int id, Exception ex) {
                // Errors are only logged here; the failure handling runs through onStateChanged.
                if (DEBUG)
                    Logger.debug(TAG, "Error when load from amazon " + ex.getMessage());
            }

        });
    }
}
