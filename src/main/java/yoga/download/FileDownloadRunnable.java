/*
 * Runnable that fetches the image, audio and video files of one task, reading sources and writing
 * results through a DownloadListener. run first looks for finished copies on disk, or for audio in
 * the app's assets, and deletes stale partial files. It then downloads whatever is still missing
 * with an HTTP GET to the manager's media URL. Cancellation is checked between steps, and the
 * finally block judges success by which required files exist, falling back to asset frames when
 * the video or image is missing.
 */
package yoga.download;

import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;

import com.renvanix.TransportSdk;
import com.renvanix.http.HttpExecutor;
import com.renvanix.util.LogHelper;
import yoga.config.AppSettings;

/**
 * Loads the files of a download task
 */
public class FileDownloadRunnable implements Runnable {
    final static private String TAG = FileDownloadRunnable.class.getSimpleName();
    final static private boolean DEBUG = AppSettings.isDebugBuild;
    /**
     * Serves as both the task's data source and its result sink; DownloadManager's cancel methods
     * call cancel on it for runnables that are still queued.
     */
    protected final DownloadListener callback;

    FileDownloadRunnable(DownloadListener listener) {
        this.callback = listener;
    }

    /**
     * Copies in 1 KB chunks until the end of the stream; closing both streams is left to the
     * caller.
     */
    private void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    @Override
    public void run() {
        // Published so the listener knows the running thread; it is cleared again in finally.
        callback.setWorkerThread(Thread.currentThread());
        // getPriority must return an Android thread priority, since it is passed straight to
        // setThreadPriority.
        android.os.Process.setThreadPriority(callback.getPriority());
        if (DEBUG) LogHelper.info(TAG, "Start load package for pose id=" + callback.getTaskId());
        File image = null;
        File video = null;
        File audio = null;
        boolean error = false;
        boolean noConnection = false;

        String imageUrl = null;
        if (callback.getImageTask() != null) {
            // The source's mimeType field holds the local path of the partial file; an empty value
            // leaves the File null.
            imageUrl = callback.getImageTask().mimeType;
        }
        String videoUrl = null;
        if (callback.getVideoTask() != null) {
            videoUrl = callback.getVideoTask().mimeType;
        }
        if (!TextUtils.isEmpty(imageUrl)) image = new File(imageUrl);
        if (!TextUtils.isEmpty(videoUrl)) video = new File(videoUrl);

        // Unlike image and video, audio gets a File whenever its source exists, without the empty
        // check.
        if (callback.getAudioTask() != null) audio = new File(callback.getAudioTask().mimeType);
        try {
            // Get image file
            if (callback.isCancelled()) throw new InterruptedException();
            // A finished copy replaces the partial path. Otherwise any leftover partial file is
            // deleted, so the existence checks below treat it as missing and download it again.
            File imageTemp = checkExistingFile(image, callback.getImageTask());
            if (imageTemp != null && imageTemp.exists()) {
                image = imageTemp;
            } else if (image != null && image.exists()) {
                image.delete();
            }
            // Get audio file
            if (callback.isCancelled()) throw new InterruptedException();
            File audioTemp = checkExistingFile(audio, callback.getAudioTask());
            if (audioTemp != null && audioTemp.exists()) {
                audio = audioTemp;
            } else if (audio != null && audio.exists()) {
                audio.delete();
            }
            // Get video file
            if (callback.isCancelled()) throw new InterruptedException();
            File videoTemp = checkExistingFile(video, callback.getVideoTask());
            if (videoTemp != null && videoTemp.exists()) {
                video = videoTemp;
            } else if (video != null && video.exists()) {
                video.delete();
            }
            // Download files in case they don't exist on filesystem
            if (callback.isCancelled()) throw new InterruptedException();
            // A file is downloaded only when its source exists and no finished or partial file is
            // present; downloadFile writes to the mimeType path, not to the suffixed target name.
            if ((image == null || !image.exists()) && callback.getImageTask() != null) {
                downloadFile(image, callback.getImageTask());
            }
            if (callback.isCancelled()) throw new InterruptedException();
            if ((audio == null || !audio.exists()) && callback.getAudioTask() != null) {
                downloadFile(audio, callback.getAudioTask());
            }
            if (callback.isCancelled()) throw new InterruptedException();
            if ((video == null || !video.exists()) && callback.getVideoTask() != null) {
                downloadFile(video, callback.getVideoTask());
            }
            if (callback.isCancelled()) throw new InterruptedException();
        } catch (UnknownHostException e) {
            if (DEBUG)
                LogHelper.error(TAG, "File downloaded error, no internet connection: ", e);
            noConnection = true;
        } catch (InterruptedException e) {
            // Task was cancelled
        } catch (IOException e) {
            if (DEBUG) LogHelper.error(TAG, "File downloaded error: ", e);
        } catch (Exception e) {
            if (DEBUG) LogHelper.debug(TAG, "File downloaded error when : " + e.getMessage());
        } finally {
            // A required file counts as present only if it exists on disk now; an exception above
            // leaves in place whatever was found before it.
            if (callback.getImageTask() != null && (image == null || !image.exists())) {
                if (DEBUG) LogHelper.debug(TAG, "File video downloaded error file null or not exist");
                error = true;
            }
            // The task fails if the image is required and missing, or if the video is. For
            // example, with image and video sources and only the image present, this branch runs;
            // the audio result is still set below.
            if (error || (callback.getVideoTask() != null && (video == null || !video.exists()))) {
                if (DEBUG) LogHelper.debug(TAG, "File video downloaded error file null or not exist");
                // Only a failed host lookup produces -2 here; other failures send no error from
                // this method.
                if (noConnection) callback.getCallback().onError(-2, callback.getTaskTag());
                // Cleared first so that, if prepareFrames finds no frame, the small image stays
                // null.
                callback.setSmallImageFile(null);
                prepareFrames(callback.getVideoUrl(), callback.getVideoPath(), callback.getSmallImageUrl(), callback.getSmallImagePath());
                callback.setVideoFile(null);
            } else {
                // The listener's setAudioFile fills the image slot and setImageFile the audio slot,
                // the same pairing the S3 path uses.
                callback.setVideoFile(video);
                callback.setAudioFile(image);
            }
            // Audio is stored on every path, success or failure.
            callback.setImageFile(audio);
            // State 1 marks the end of this runnable's work, whatever the outcome.
            callback.setState(1);
            callback.setWorkerThread(null);
        }
    }

    // Retrieves the actual filesize of the file being downloaded
    private long fetchFileSize(HttpMethod httpResponce, File file) {
        // Returns 0 when the header is missing or its value fails to parse, which turns off
        // progress reporting in downloadFile.
        long contentLength = 0;
        try {
            Header[] headers = httpResponce.getResponseHeaders();
            for (Header h : headers) {
                if (h.getName().equalsIgnoreCase("Content-Length")) {
                    contentLength = Long.valueOf(h.getValue());
                    if (file != null && callback.getCallback() != null) {
                        // The 0 percent event fires only once a size is known.
                        callback.getCallback().onProgress(file.getAbsolutePath(), callback.getTaskTag(), 0, true);
                    }
                    if (DEBUG) LogHelper.info(TAG, "Total file size: " + contentLength);
                    break;
                }
            }
        } catch (Exception e) {
            if (DEBUG)
                LogHelper.debug(TAG, "FileDownloadRunnable can't calculate file size" + e.getMessage());
        }
        return contentLength;
    }

    // Downloads file
    private void downloadFile(File file, MediaSource source) throws IOException {
        int progress = 0, progressOld = 0;
        String path = source.url;

        if (DEBUG) LogHelper.info(TAG, "loadFile Start download file downloaded path: " + path);

        // State 0 marks an active transfer; run sets 1 when done.
        callback.setState(0);

        HttpClient httpClient = HttpExecutor.getInstance().getClient();
        // Every file is requested from the same URL and told apart only by the source's name-value
        // pairs.
        HttpMethod httpGet = new GetMethod(DownloadManager.getInstance().getMediaUrl());

        httpGet.getParams().setContentCharset("UTF-8");

        // The entries of the source's headers list are sent as query-string parameters, not as
        // HTTP headers.
        httpGet.setQueryString(source.headers.toArray(new NameValuePair[source.headers.size()]));
        // Network errors propagate to run; an UnknownHostException there marks the task as having
        // no connection.
        httpClient.executeMethod(httpGet);

        // A non-200 reply writes nothing, so run finds the file missing and treats it as failed.
        if (httpGet.getStatusCode() != 200) {
            if (DEBUG) LogHelper.debug(TAG, "Error status code " + httpGet.getStatusCode());
        } else {
            OutputStream outputStream = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[2048];
                int read;
                // Example: with totalSize 2000, after 130 bytes progress is 6 and is reported
                // because 0 + 5 <= 6; the next report needs at least 11. The long product acum *
                // 100 avoids int overflow on large files.
                long totalSize = fetchFileSize(httpGet, file);
                long acum = 0;
                while ((read = httpGet.getResponseBodyAsStream().read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                    acum += read;
                    if (totalSize > 0) {
                        progress = (int) (acum * 100 / totalSize);
                        if (progressOld + 5 <= progress) {
                            progressOld = progress;
                            if (callback.getCallback() != null) {
                                callback.getCallback().onProgress(file.getAbsolutePath(), callback.getTaskTag(), progress, true);
                            }
                        }
                    }
                }
                outputStream.flush();
            } catch (Exception ex) {
                if (DEBUG) LogHelper.debug(TAG, "loadFile Download file error: " + path + ". Error e=" + ex.getMessage());
                file.delete();
            } finally {
                if (DEBUG) LogHelper.info(TAG, "loadFile: " + path + ". Finish success!!!");
                // The stream is closed even after a read error, and the partial file is removed
                // from disk.
                outputStream.close();
            }
        }
        // A body left unread (another status, a read error) would keep the shared client's
        // connection to the server taken.
        httpGet.releaseConnection();
    }

    protected File checkExistingFile(File file, MediaSource source) {
        if (source == null) return null;
        if (DEBUG) LogHelper.info(TAG, "checkOnExistFile " + source.url);
        boolean exist;
        // The finished name is the partial path with ".tmp" replaced by the suffix for the
        // source's bitrate value.
        File target = new File(source.mimeType.replace(".tmp", callback.getSuffix(source.bitrate)));
        if (DEBUG) LogHelper.info(TAG, "checkOnExistFile file " + target.getAbsolutePath());
        exist = target != null && target.exists();

        // Only bitrate 5 has an asset fallback, looked up by file name in the app's audios folder.
        if (source.bitrate == 5 && !exist) {
            // No audio file, we check if we have some on assets folder
            try {
                AssetManager assetManager = TransportSdk.getContext().getAssets();
                String assetName = checkAssetName(source.mimeType, 5);
                String assets[] = assetManager.list("audios");
                List assetsList = Arrays.asList(assets);
                if (assetsList.contains(assetName)) {
                    if (DEBUG) LogHelper.info(TAG, "checkOnExistFile Find audio track in assets!!!");
                    InputStream is = assetManager.open("audios/" + assetName);
                    OutputStream os = new FileOutputStream(target.getAbsolutePath());
                    copyStream(is, os);
                    is.close();
                    os.flush();
                    os.close();
                    // The copy lands at the finished target path, so later calls find it on disk.
                    exist = true;
                }
            } catch (Exception e) {
                if (DEBUG) LogHelper.debug(TAG, "checkOnExistFile Error when check audio file in assets. Error " + e.getMessage());
            }
        }
        LogHelper.info(TAG, "checkOnExistFile File " + source.url + " exist=" + exist);
        if (exist) {
            if (callback.getCallback() != null) {
                // false tells the callback the file was found rather than downloaded; the path
                // passed is the partial one, not target.
                callback.getCallback().onProgress(file.getAbsolutePath(), callback.getTaskTag(), 100, false);
            }
            // The bitrate value also chooses which listener slot receives the found file: 2 or 3
            // go to the frame, 1 or 4 to the small image and 5 to the asset; other values are only
            // returned.
            if (source.bitrate == 2 || source.bitrate == 3) {
                callback.setFrameFile(target);
            } else if (source.bitrate == 4 || source.bitrate == 1) {
                callback.setSmallImageFile(target);
            } else if (source.bitrate == 5) {
                callback.setAssetFile(target);
            }
        } else {
            // A null return tells run to keep the partial path and judge it by its own existence.
            target = null;
        }
        return target;
    }

    /**
     * Prepare current video small image. If image it's not download yet, attempt to copy from assets
     */
    protected void prepareFrames(String fullImage, String fullPath, String smallImage, String smallPath) {
        // The full-size frame is tried before the small one; each is used if it is already on
        // disk, otherwise it is copied from assets.
        File frame = new File(fullPath);
        if (!frame.exists() && copyAssetImage(fullImage, frame)) {
            callback.setSmallImageFile(frame);
        } else if (frame.exists()) {
            if (DEBUG) LogHelper.info(TAG, "getFrame Frame already exist!!!");
            callback.setSmallImageFile(frame);
        } else {
            // Reached only when the full frame is absent and could not be copied from assets.
            frame = new File(smallPath);
            if (!frame.exists() && copyAssetImage(smallImage, frame)) {
                callback.setSmallImageFile(frame);
            } else if (frame.exists()) {
                if (DEBUG) LogHelper.info(TAG, "getFrame Frame small already exist!!!");
                callback.setSmallImageFile(frame);
            }
        }
    }

    /**
     * Returns true only after a full copy; a name not listed in images, or any exception, gives
     * false.
     */
    private boolean copyAssetImage(String fileName, File toFile) {
        try {
            if (DEBUG) LogHelper.info(TAG, "getFrame Try find image " + fileName + " in assets!!!");
            // get the AssetManager
            AssetManager assetManager = TransportSdk.getContext().getAssets();
            // list the files in the images folder of the assets
            String assets[] = assetManager.list("images");
            List images = Arrays.asList(assets);
            // The match is on the exact file name within the images folder.
            if (images.contains(fileName)) {
                if (DEBUG) LogHelper.info(TAG, "getFrame Find image in assets!!!");
                InputStream is = assetManager.open("images/" + fileName);
                // copy the file to the target path
                OutputStream os = new FileOutputStream(toFile.getAbsolutePath());
                copyStream(is, os);
                is.close();
                os.flush();
                os.close();
                return true;
            } else {
                if (DEBUG) LogHelper.info(TAG, "getFrame Can't find image in assets!!!");
            }
        } catch (Exception e) {
            if (DEBUG) LogHelper.debug(TAG, "getFrame Error when check image file in assets. Error " + e.getMessage());
        }
        return false;
    }

    private String checkAssetName(String url, int suffixIndex) {
        // Takes the text after the last '/' and swaps ".tmp" for the suffix; for example,
        // ".../track.tmp" with suffix ".mp3" gives "track.mp3".
        String name = url.substring(url.lastIndexOf("/") + 1, url.length());
        String suffix = callback.getSuffix(suffixIndex);
        return name.replace(".tmp", suffix);
    }

    /**
     * Contract between this runnable and the task that owns it: getters supply sources, paths and
     * the callback, and setters receive the resulting files and state.
     */
    interface DownloadListener {
        public long getTaskId();

        public int getPriority();

        public void setVideoFile(File file);

        /**
         * Called with a source's bitrate value, or with 5 for asset names, and must return the
         * extension that replaces ".tmp".
         */
        public String getSuffix(int index);

        public void setImageFile(File file);

        public void setFrameFile(File file);

        public void setSmallImageFile(File file);

        public MediaSource getImageTask();

        public String getSmallImageUrl();

        public String getSmallImagePath();

        /**
         * run checks it only between steps, never inside downloadFile's read loop.
         */
        public boolean isCancelled();

        public void setAudioFile(File file);

        public void setWorkerThread(Thread thread);

        public MediaSource getAudioTask();

        public MediaSource getVideoTask();

        public String getVideoUrl();

        public String getVideoPath();

        public DownloadTask.DownloadCallback getCallback();

        public void setState(int state);

        public void setAssetFile(File file);

        public boolean setFinished(boolean finished);

        public void cancel();

        public long getTaskTag();
    }
}
