/*
 * Plays one pose video through Android's MediaPlayer, which it extends while also acting as its
 * own completion, error, info and prepared listener. The constructor starts async preparation.
 * startPlayback either starts at once when prepared or leaves a pending request that onPrepared
 * fulfils, so callers may ask to play before preparation ends. Outcomes reach a PlayerListener:
 * onPlayerStarted for an immediate start, onPlayerReady for a deferred one, plus onPlayerError and
 * onPlayerCompleted. Without a video entity no source is set, so the player never prepares and
 * reports zero duration.
 */
package yoga.util.player;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import yoga.YogaApplication;
import yoga.config.AppSettings;
import yoga.data.model.practice.readonly.player.VideoItemEntity;
import yoga.util.Logger;

public class VideoPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {

    private static final String LOG_TAG = VideoPlayer.class.getSimpleName();
    private static final boolean DEBUG = AppSettings.isDebugBuild;

    private final PlayerListener listener;
    private final int poseId;
    private final boolean looping;

    private final int poseOffset;

    /**
     * Set when play is requested while unprepared or already playing, and cleared once a start
     * actually happens.
     */
    private boolean playPending;
    private boolean prepared;
    private final boolean hasEntity;

    private final boolean proxyToAws;


    /**
     * With a non-null video this resets, sets the source and starts async preparation; an
     * IOException from the source is reported to the listener as an error, and the player never
     * becomes prepared.
     */
    public VideoPlayer(VideoItemEntity video, PlayerListener listener, int poseId, boolean loop) {

        // A partial wake lock keeps the CPU running during playback while the screen may be off.
        setWakeMode(YogaApplication.getAppContext(), PowerManager.PARTIAL_WAKE_LOCK);

        this.listener = listener;
        this.poseId = poseId;
        looping = loop;

        if (video != null) {

            poseOffset = video.getPoseOffset();

            hasEntity = true;

            proxyToAws = video.getProxyToAWS();

            try {
                // Returns the player to the idle state so that a data source can be set.
                reset();

                // A proxied source is opened with three extra request headers, and X-PARENT
                // carries only the path part of the video URI.
                if (proxyToAws) {

                    Uri parseUrl = Uri.parse(video.getPath());

                    Map<String, String> headers = new HashMap<>();
                    headers.put("X-BUCKET", video.getBucket());
                    headers.put("X-SERVER", video.getServer());
                    headers.put("X-PARENT", parseUrl.getPath());
                    setDataSource(YogaApplication.getAppContext(), parseUrl, headers);

                } else
                    setDataSource(YogaApplication.getAppContext(), Uri.parse(video.getPath()));

                // Listeners are set only after a source is accepted, so a player built without a
                // video, or one whose source threw an IOException, receives no callbacks.
                setOnErrorListener(this);
                setOnPreparedListener(this);
                setOnCompletionListener(this);
                setOnInfoListener(this);

                prepareAsync();
                if (DEBUG) {
                    Logger.debug(LOG_TAG, "Create video player for play " + video.getPath());
                }

            } catch (IOException e) {
                if (DEBUG) {
                    Logger.error(LOG_TAG, "Cannot set data source in " + poseId + " pose player.");
                }
                // Posted, so the listener hears of it only after the player is made.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPlayerError(VideoPlayer.this);
                    }
                });
            }

        } else {

            hasEntity = false;
            poseOffset = 0;
            proxyToAws = false;
        }
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        if (DEBUG) {
            Logger.debug(LOG_TAG, "AsyncMediaPlayer end Video is onCompletion " + poseId);
        }
        listener.onPlayerCompleted(this);
    }


    @Override
    public void onPrepared(MediaPlayer mp) {

        prepared = true;
        if (DEBUG) {
            Logger.debug(LOG_TAG, "Video is prepared to play " + poseId);
        }

        // Starts only if a play request was already made, and notifies onPlayerReady rather than
        // onPlayerStarted.
        if (!isPlaying() && playPending) {
            listener.onPlayerReady(this);
            start();
            playPending = false;
        }
    }


    public void startPlayback() {

        // While the player is unprepared or already playing, this only records the request for
        // onPrepared to act on.
        if (prepared && !isPlaying()) {
            listener.onPlayerStarted(this);
            start();
            if (DEBUG) {
                Logger.debug(LOG_TAG, "startPlay Video started play " + poseId);
            }
            playPending = false;

        } else {
            playPending = true;
        }

    }


    public boolean hasEntity() {
        return hasEntity;
    }


    public boolean isLooping() {
        return looping;
    }

    @Override
    public boolean isPlaying() {
        return super.isPlaying();
    }


    @Override
    public void stop() {
        if (DEBUG) {
            Logger.debug(LOG_TAG, "On stop video pose play!!!");
        }
        super.stop();
    }


    @Override
    public void pause() {

        // Does nothing unless the player is playing, so a pause before playback starts or after it
        // ends has no effect.
        if (isPlaying()) {
            if (DEBUG) {
                Logger.debug(LOG_TAG, "On pause video " + poseId);
            }
            super.pause();
        }
    }

    /**
     * Starts straight away, skipping the prepared check, the pending flag and any listener call.
     */
    public void playNow() {
        start();
    }

    @Override
    public int getDuration() {
        // Without an entity no source was set, so 0 is returned instead of asking the underlying
        // player.
        if (hasEntity) {
            return super.getDuration();
        }
        return 0;
    }


    public int getPoseId() {
        return poseId;
    }


    public int getPoseOffset() {
        return poseOffset;
    }


    public boolean isPrepared() {
        return prepared;
    }


    public interface PlayerListener {


        void onPlayerReady(VideoPlayer player);

        void onPlayerStarted(VideoPlayer player);


        void onPlayerError(VideoPlayer player);

        void onPlayerCompleted(VideoPlayer player);
    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (DEBUG) {
            Logger.error(LOG_TAG, "Error (" + what + ", " + extra + ") in " + poseId + " pose player.");
        }

        // Only proxied sources report errors here. Returning false lets MediaPlayer then call
        // onCompletion, so the listener also gets onPlayerCompleted.
        if (proxyToAws)
            listener.onPlayerError(this);

        return false;
    }


    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {

        if (DEBUG) {
            Logger.debug(LOG_TAG, "onInfo (" + what + ", " + extra + ") in " + poseId + " pose player.");
        }

        // 703 is not a public MediaPlayer info constant
        if (what == 703) {
            // Treats this info code as a failure and reports it as a player error; nothing here
            // stops playback.
            listener.onPlayerError(this);
        }

        return false;
    }
}
