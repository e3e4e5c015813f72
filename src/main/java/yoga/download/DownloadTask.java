/*
 * Keeps the state of one download across three runnables, each created with this task as its
 * callback: one prepares the download, one fetches the files and one renames them. configure
 * copies a DownloadRequest into the task. The download step stores temporary files in the pending
 * fields, the rename step stores the renamed files, and setFinished checks both sets against the
 * configured sources. Step codes passed to setState and setDownloadStatus are translated into task
 * states and sent to a download manager held in a static field that all tasks share.
 */
package yoga.download;

import java.io.File;
import java.util.List;

/**
 * Holds the state of one download and the runnables that prepare the download,
 * download the files and rename them. The rename step sets the final state.
 */
public class DownloadTask implements
        FileDownloadRunnable.DownloadListener,
        FileRenameRunnable.FileRenameCallback {
    /**
     * The field is static, so each constructor call and each configure call replaces the manager
     * for every task. setThread also locks on this object.
     */
    private static DownloadManager downloadManager;
    DownloadCallback callback;
    /**
     * These are temporary files written by the download step. The rename step turns them into the
     * renamed files declared below.
     */
    File pendingVideo;
    File pendingImage;
    File pendingAudio;
    File renamedVideo;
    File renamedImage;
    File renamedAudio;
    /**
     * cancel sets this flag and isCancelled reads it. clearPending does not reset it.
     */
    boolean finished;
    private int mode;
    private long startTime;
    private long endTime;
    private MediaSource videoSource;
    private MediaSource imageSource;
    private MediaSource audioSource;
    /**
     * When this is false, isCancelled stays false even after cancel().
     */
    private boolean allowRename;
    private String apiKey;
    private String audioId;
    private String videoId;
    private String imageId;
    private int maxAttempts;
    private List<Integer> progressSteps;
    private int attempt;
    // A runnable that prepares the download
    private Runnable firstRunnable = new PoseDownloadTask(this);
    // A runnable that downloads files from servers.
    private Runnable secondRunnable = new FileDownloadRunnable(this);
    // A runnable that renames files
    private Runnable renameRunnable = new FileRenameRunnable(this);
    private Thread workerThread;

    /*
     * Creates a task bound to the shared download manager
     */
    DownloadTask() {
        downloadManager = DownloadManager.getInstance();
    }

    /**
     * Copies every request field and shares the request's progressSteps list instead of copying
     * it. It also replaces the shared manager with the given pool. Pending and renamed files are
     * left as they are, so clearPending must run before a task is reused for a new request.
     */
    void configure(DownloadManager pool, DownloadRequest request, int attempt, boolean allowRename) {
        downloadManager = pool;
        this.audioSource = request.audioSource;
        this.imageSource = request.imageSource;
        this.videoSource = request.videoSource;
        this.startTime = request.startTime;
        this.maxAttempts = request.maxAttempts;
        this.endTime = request.endTime;
        this.callback = request.callback;
        this.progressSteps = request.progressSteps;
        this.mode = request.mode;
        this.videoId = request.videoId;
        this.imageId = request.imageId;
        this.audioId = request.audioId;
        this.apiKey = request.apiKey;
        this.attempt = attempt;
        this.allowRename = allowRename;
    }

    void configureDefault(DownloadManager pool, int priority, DownloadRequest request) {
        // The priority argument is stored as the attempt value that getPriority returns.
        // allowRename is set to true, so cancel() takes effect.
        configure(pool, request, priority, true);
    }

    public File getPendingVideo() {
        return pendingVideo;
    }

    public File getPendingImage() {
        return pendingImage;
    }

    public File getPendingAudio() {
        return pendingAudio;
    }

    void clearPending() {
        // Renamed files are cleared as well because FileRenameRunnable skips any file type whose
        // renamed getter is non-null. Without this, the new pending files would not be renamed.
        this.pendingVideo = null;
        this.pendingImage = null;
        this.pendingAudio = null;
        this.renamedVideo = null;
        this.renamedImage = null;
        this.renamedAudio = null;
    }

    @Override
    public String getVideoUrl() {
        return videoId;
    }

    @Override
    public String getSmallImageUrl() {
        return imageId;
    }

    @Override
    public String getSmallImagePath() {
        return apiKey;
    }

    @Override
    public boolean setFinished(boolean forceFinish) {
        // For each configured source, the method fails when there is neither a usable pending file
        // nor an existing renamed one. Because && binds tighter than ||, a non-null pending file
        // passes even when it has been deleted, unless forceFinish is true. Example: the video
        // source is set, pendingVideo was deleted and renamedVideo is null; with forceFinish false
        // the video check passes, and with forceFinish true the method returns false.
        if (videoSource != null && ((pendingVideo == null || !pendingVideo.exists() && forceFinish) && (renamedVideo == null || !renamedVideo.exists()))) {
            return false;
        }
        if (audioSource != null && ((pendingAudio == null || !pendingAudio.exists() && forceFinish) && (renamedAudio == null || !renamedAudio.exists()))) {
            return false;
        }
        if (imageSource != null && ((pendingImage == null || !pendingImage.exists() && forceFinish) && (renamedImage == null || !renamedImage.exists()))) {
            return false;
        }
        // Null sources are skipped, so a task with no sources returns true.
        return true;
    }

    @Override
    public String getVideoPath() {
        return audioId;
    }

    /*
    * General
     */
    @Override
    public MediaSource getVideoTask() {
        return videoSource;
    }

    @Override
    public MediaSource getImageTask() {
        return imageSource;
    }

    @Override
    public MediaSource getAudioTask() {
        return audioSource;
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public List<Integer> getProgressSteps() {
        return progressSteps;
    }

    @Override
    public long getTaskId() {
        return endTime;
    }

    @Override
    public long getTaskTag() {
        return startTime;
    }

    @Override
    public int getPriority() {
        return attempt;
    }

    @Override
    public DownloadCallback getCallback() {
        return callback;
    }

    /*
    * Downloads
     */
    @Override
    public void setVideoFile(File file) {
        this.pendingVideo = file;
    }

    @Override
    public void setAudioFile(File file) {
        this.pendingImage = file;
    }

    @Override
    public void setImageFile(File file) {
        this.pendingAudio = file;
    }

    @Override
    public File getVideoFile() {
        return pendingVideo;
    }

    @Override
    public File getImageFile() {
        return pendingImage;
    }

    @Override
    public File getAudioFile() {
        return pendingAudio;
    }

    /*
    * Rename
     */
    @Override
    public String getSuffix(int which) {
        // FileRenameRunnable asks for 2 for video, 1 for image and 5 for audio. An unknown code
        // gives "", so the rename only strips ".tmp" from the path.
        switch (which) {
            case 3:
            case 2:
                return ".mp4";
            case 4:
            case 1:
                return ".jpeg";
            case 5:
            case 6:
                return ".mp3";
            default:
                return "";
        }
    }

    @Override
    public void setFrameFile(File file) {
        renamedVideo = file;
    }

    @Override
    public void setSmallImageFile(File file) {
        this.renamedImage = file;
    }

    @Override
    public void setAssetFile(File file) {
        this.renamedAudio = file;
    }

    @Override
    public File getRenamedVideo() {
        return renamedVideo;
    }

    @Override
    public File getRenamedImage() {
        return renamedImage;
    }

    @Override
    public File getRenamedAudio() {
        return renamedAudio;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Passes the state of this task to the download manager.
     *
     * @param state the code indicating the current state of the download
     */
    void dispatchStatus(int state) {
        // The state goes to whichever manager was last stored by a constructor or by configure.
        downloadManager.dispatchState(this, state);
    }

    // The runnable that initializes the downloader task
    Runnable getFirstRunnable() {
        return firstRunnable;
    }

    // The runnable that downloads the file
    Runnable getSecondRunnable() {
        return secondRunnable;
    }

    // The runnable that renames the files
    Runnable getRenameRunnable() {
        return renameRunnable;
    }

    public void setThread(Thread thread) {
        // Locks on the shared manager, so every task writes its thread under the same monitor.
        synchronized (downloadManager) {
            this.workerThread = thread;
        }
    }

    @Override
    public boolean isCancelled() {
        // Example: after cancel(), a task configured with allowRename false still reports that it
        // is not cancelled.
        return (finished && allowRename);
    }

    @Override
    public void cancel() {
        this.finished = true;
    }

    @Override
    public void setWorkerThread(Thread thread) {
        setThread(thread);
    }

    /**
     * Maps the state of the download step to the task state and dispatches it.
     */
    @Override
    public void setState(int state) {
        int downloadState;
        switch (state) {
            // The error codes -1, -2 and -3 pass through unchanged, 1 becomes 2, and every other
            // code, including 0, becomes 1.
            case -1:
                downloadState = -1;
                break;
            case 1:
                downloadState = 2;
                break;
            case -2:
                downloadState = -2;
                break;
            case -3:
                downloadState = -3;
                break;
            default:
                downloadState = 1;
        }
        dispatchStatus(downloadState);
    }

    @Override
    public void setDownloadStatus(int state) {
        int downloadState;
        // FileRenameRunnable sends 0 when it starts, which becomes 3. It then sends 1 on success,
        // which becomes 4, or -1 on failure, which stays -1.
        switch (state) {
            case 1:
                downloadState = 4;
                break;
            case -1:
                downloadState = -1;
                break;
            default:
                downloadState = 3;
        }
        dispatchStatus(downloadState);
    }

    /**
     * Receives the progress, errors and final files of a download. The implementation arrives
     * through DownloadRequest.
     */
    public interface DownloadCallback {
        void onProgress(String path, long taskTag, int percent, boolean notify);

        void onError(int status, long taskTag);

        void onComplete(OutputFiles files, long taskId, int state, List<Integer> attempts, long taskTag, int mode);
    }
}
