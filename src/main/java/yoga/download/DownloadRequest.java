/*
 * Carries the parameters of one download: up to three media sources, timing values, an attempt
 * limit, a mode, identifiers and the callback. DownloadTask.configure copies every field but takes
 * the progressSteps list by reference, so steps added here after configuration show up in the
 * task's getProgressSteps.
 */
package yoga.download;

import java.util.ArrayList;
import java.util.List;

public class DownloadRequest {
    public final MediaSource videoSource;
    public final MediaSource imageSource;
    public final MediaSource audioSource;
    public final List<Integer> progressSteps;
    public final int maxAttempts;
    public final long startTime;
    public final long endTime;
    public final DownloadTask.DownloadCallback callback;
    public final String videoId;
    public final String imageId;
    public final String audioId;
    public final String apiKey;
    public final int mode;

    public DownloadRequest(long startTime, long endTime, int maxAttempts, int progressStep, int mode, MediaSource video, MediaSource image, MediaSource audio, DownloadTask.DownloadCallback callback) {
        // Fills the three ids and apiKey with empty strings.
        this(startTime, endTime, maxAttempts, progressStep, mode, "", "", "", "", video, image, audio, callback);
    }

    public DownloadRequest(long startTime, long endTime, int maxAttempts, int progressStep, int mode, String videoId, String imageId, String audioId, String apiKey, MediaSource video, MediaSource image, MediaSource audio, DownloadTask.DownloadCallback callback) {
        this.maxAttempts = maxAttempts;
        // The list starts with the constructor's single step. It stays mutable even though the
        // field is final, and addProgressStep appends to it.
        progressSteps = new ArrayList<>();
        progressSteps.add(progressStep);
        this.startTime = startTime;
        this.endTime = endTime;
        this.videoId = videoId;
        this.imageId = imageId;
        this.audioId = audioId;
        this.apiKey = apiKey;
        this.mode = mode;
        this.videoSource = video;
        this.imageSource = image;
        this.audioSource = audio;
        this.callback = callback;
    }

    public void addProgressStep(int step) {
        progressSteps.add(step);
    }
}
