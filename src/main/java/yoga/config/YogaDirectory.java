/*
 * Names the app's storage folders as enum constants, each holding a File built when the enum class
 * initializes. Roots come from the static helpers, which pick shared external storage or
 * app-specific external media folders when storage is mounted, even read-only, and otherwise fall
 * back to the external cache dir. Every other constant nests under an earlier constant's
 * directory. Paths are fixed at initialization, so later storage changes do not move them, and
 * ensureDirectory creates a folder on demand and returns it.
 */
package yoga.config;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

import yoga.YogaApplication;

public enum YogaDirectory {
    /**
     * Holds a null directory, so ensureDirectory returns null for it.
     */
    UNDEFINED(null),

    YOGA_ROOT(getExternalRoot(), "YOGA"),
    YOGA_ROOT_IMAGE(getImageDir(), "YOGA"),
    YOGA_ROOT_AUDIO(getMusicDir(), "YOGA"),
    YOGA_ROOT_VIDEO(getMoviesDir(), "YOGA"),

    CACHE_ROOT(getCacheDir()),
    UPLOAD_ROOT(getCacheDir(), ".Upload"),

    /**
     * VIDEO and VIDEO_MESSAGE both resolve to YOGA_ROOT/Yoga Video.
     */
    VIDEO(YOGA_ROOT, "Yoga Video"),
    PREDEFINED_ROOT(getCacheDir(), ".Predefined"),

    VIDEO_MESSAGE(YOGA_ROOT, "Yoga Video"),
    AUDIO(YOGA_ROOT, "Yoga Audio"),
    MESSAGE(YOGA_ROOT, ".Message"),
    IMAGES(YOGA_ROOT, ".Images"),
    BUNDLE_IMAGES(YOGA_ROOT, ".BundleImages"),
    BUNDLE_MUSIC(YOGA_ROOT, ".BundleMusic"),

    POSE_IMAGES(YOGA_ROOT_IMAGE, ".PoseImages"),
    VOICE_TRACK(YOGA_ROOT_AUDIO, "VoiceTracks"),
    MUSIC_TRACKS(YOGA_ROOT_AUDIO, "MusicTracks"),
    POSE_VIDEOS(YOGA_ROOT_VIDEO, ".PoseVideos"),
    MUSIC_TRACKS_SHARED(YOGA_ROOT, ".MusicTracks"),
    TRANSITION_VIDEOS(YOGA_ROOT_VIDEO, ".TransitionVideos"),

    IMAGE_MESSAGE_INCOMING(YOGA_ROOT, "Yoga Images"),
    /**
     * A constant that takes another constant as parent must be declared after it, since enum
     * constants are created in declaration order; for example, IMAGE_MESSAGE_THUMBNAIL resolves to
     * YOGA_ROOT/.Message/Sent/.Thumbnail.
     */
    IMAGE_MESSAGE_OUTGOING(MESSAGE, "Sent"),
    IMAGE_MESSAGE_THUMBNAIL(IMAGE_MESSAGE_OUTGOING, ".Thumbnail"),

    VIDEO_MESSAGE_SENT(VIDEO_MESSAGE, "Sent"),
    IMAGE_MESSAGE_SMALL(IMAGE_MESSAGE_OUTGOING, ".Small"),

    VIDEO_MESSAGE_SCREENSHOT(MESSAGE, ".Video"),
    VIDEO_MESSAGE_THUMBNAIL(VIDEO_MESSAGE_SCREENSHOT, ".Thumbnail"),
    VIDEO_MESSAGE_SMALL(VIDEO_MESSAGE_SCREENSHOT, ".Small"),

    /**
     * Nests inside CACHE_ROOT, giving the external cache dir plus ".Proxy".
     */
    PROXY_CACHE_ROOT(CACHE_ROOT, ".Proxy");

    public static File getExternalRoot() {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return getCacheDir();
        }

        // Read-only mounted storage still returns the shared root.
        return Environment.getExternalStorageDirectory();
    }

    public static File getImageDir() {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return getCacheDir();
        }

        return YogaApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    public static File getMusicDir() {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return getCacheDir();
        }

        return YogaApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_MUSIC);
    }

    public static File getMoviesDir() {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return getCacheDir();
        }

        return YogaApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
    }

    public static File getCacheDir() {
        // getExternalCacheDir can return null when shared storage is unavailable; CACHE_ROOT then
        // holds null, and File(null, child) gives a bare relative path for constants built on it.
        return YogaApplication.getInstance().getExternalCacheDir();
    }


    // ====================================================
    // Class body
    // ====================================================

    private File directory;

    YogaDirectory(File directory) {
        this.directory = directory;
    }

    YogaDirectory(File parent, String child) {
        this.directory = new File(parent, child);
    }

    /**
     * Uses the parent's already resolved File, so the child follows whichever root the parent
     * picked.
     */
    YogaDirectory(YogaDirectory parent, String name) {
        this.directory = new File(parent.directory, name);
    }

    public File ensureDirectory() {

        if (directory == null) {
            return null;
        }

        if (!directory.exists()) {
            // mkdirs also creates missing parents, for example YOGA_ROOT and .Message before Sent.
            directory.mkdirs();
        }

        // keep media scanners out of these folders
        if (name().equals(VIDEO.name()) || name().equals(AUDIO.name())) {
            // Only VIDEO and AUDIO get the marker; VIDEO_MESSAGE shares VIDEO's path, so its
            // folder gets the marker once VIDEO is ensured.
            File nomedia = new File(directory, ".nomedia");
            if (!nomedia.exists()) {
                try {
                    // An IOException is swallowed, and because the exists check runs on each call,
                    // creation is tried again on the next call.
                    nomedia.createNewFile();
                } catch (IOException e) {
                }
            }
        }
        return directory;
    }
}
