/*
 * Runs one timed pose frame for a video item. start() builds a countdown timer over the item's
 * duration with one-second ticks and forwards its ticks and its finish to a FrameListener. The
 * listener hears onFrameReady right after the timer starts, then onTick calls, then
 * onFrameComplete. pause, resume, cancel and restart act only on a timer made by start(), so
 * before start() they do nothing.
 */
package yoga.util.player;

import yoga.config.AppSettings;
import yoga.data.model.practice.readonly.player.VideoItemEntity;
import yoga.util.Logger;
import yoga.util.PoseCountdownTimer;

public class FramePlayer {

    private static final String LOG_TAG = VideoPlayer.class.getSimpleName();
    private static final boolean DEBUG = AppSettings.isDebugBuild;

    private final int frameId;
    private final boolean loop;

    private int duration;
    private int remainingSeconds;

    private String path;
    
    private FrameListener player;
    private PoseCountdownTimer timer;


    public FramePlayer(VideoItemEntity video, FrameListener listener, int frameId, boolean loop) {
        this.player = listener;
        this.frameId = frameId;
        this.loop = loop;

        // A null video gives a zero duration and an empty path.
        duration = (video == null ? 0 : video.getDuration() );
        path = (video == null ? "" : video.getPath() );

        if (DEBUG) {
            Logger.debug(LOG_TAG, "Add frame to player for play " + path);
        }
    }


    public void start() {

        if (DEBUG) {
            Logger.debug(LOG_TAG, "startPlayFrame Frame started play " + frameId);
        }

        timer = new PoseCountdownTimer(this, duration, 1000L, true) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Non-looping frames forward every tick. Looping frames stay silent until more
                // than 3000 ms have passed: with duration 10000, a tick at 9000 is dropped (7000 >
                // 9000 is false), and one at 6000 goes out as 7000.
                if (!loop || (duration-3000) > millisUntilFinished)
                    player.onTick(millisUntilFinished + 1000);
                // Holds elapsed time rather than time left, e.g. 10000 - 6000 = 4000.
                remainingSeconds = (int) (duration - millisUntilFinished);
            }

            @Override
            public void onFinish(FramePlayer player) {
                if (DEBUG) {
                    Logger.debug(LOG_TAG, "startPlayFrame Show pose complete " + frameId);
                }
                FramePlayer.this.player.onFrameComplete(player);
            }

        };
        timer.start();
        player.onFrameReady(this, loop);
    }

    public void pause() {

        if ((timer != null) && timer.isRunning()) {
            if (DEBUG) {
                Logger.debug(LOG_TAG, "On pause frame " + frameId);
            }
            timer.pause();
        }
    }

    public boolean isPlaying() {
        return timer != null ? timer.isRunning() : false;
    }

    public void resume() {
        if (timer != null)
            timer.resume();
    }

    public void cancel() {
        if (timer != null)
            timer.cancel();
    }

    public void restart() {
        if (timer != null)
            timer.resume();
    }



    public int getFrameId() {
        return frameId;
    }

    public String getPath() {
        return path;
    }

    public interface FrameListener {

        void onFrameReady(FramePlayer player, boolean loop);
        void onFrameComplete(FramePlayer player);
        void onTick(long remainingTimeInMillis);
    }

}
