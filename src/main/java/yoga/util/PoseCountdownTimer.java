/*
 * Counts down a pose's duration on a Handler, calling onTick about every tickMillis and
 * onFinish(pose) once the time runs out, with pause and resume. State lives in remainingMillis:
 * above zero means paused with that much left, and zero means running toward targetElapsedTime.
 * start() must run first; it either finishes at once for a non-positive duration or loads the
 * duration and, with autoStart, resumes. The handler's callback and start() synchronize on the
 * timer instance.
 */
package yoga.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import yoga.config.AppSettings;
import yoga.util.player.FramePlayer;

public abstract class PoseCountdownTimer {
    private static final String tag = PoseCountdownTimer.class.getSimpleName();
    private static final boolean debug = AppSettings.isDebugBuild;

    private FramePlayer pose;
    private long durationMillis;
    private final long totalMillis;
    private final long tickMillis;
    private long targetElapsedTime;

    private boolean cancelled;
    private boolean autoStart;
    private long remainingMillis;

    public PoseCountdownTimer(FramePlayer pose, long durationMillis, long tickMillis, boolean autoStart) {
        this.pose = pose;
        this.durationMillis = durationMillis;
        this.totalMillis = durationMillis;
        this.tickMillis = tickMillis;
        this.autoStart = autoStart;
    }

    public final void cancel() {
        cancelled = true;
        if (debug) Logger.log(tag, "For pose " + pose.getFrameId() + " cancel countdown timer");
        // The cancelled flag makes any later message return at once, so neither onTick nor
        // onFinish runs after an outside cancel().
        handler.removeCallbacksAndMessages(MSG);
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish(FramePlayer pose);

    public final synchronized PoseCountdownTimer start() {
        // A duration of zero or less finishes immediately and leaves remainingMillis at 0, so the
        // resume() that follows does nothing.
        if (durationMillis <= 0) {
            onFinish(pose);
        } else {
            remainingMillis = durationMillis;
        }
        if (autoStart) {
            resume();
        }
        return this;
    }

    public void pause() {
        if (isRunning()) {
            // Saves the remaining time so that resume() can restart from it. If the time has
            // already run out before the finish message came, 1 ms is saved, so the timer counts
            // as paused and finishes on resume().
            remainingMillis = getMillisLeft();
            if (remainingMillis == 0 && !cancelled) remainingMillis = 1;
            handler.removeMessages(MSG);
        }
    }

    public void resume() {
        if (isPaused()) {
            durationMillis = remainingMillis;
            // elapsedRealtime keeps counting through deep sleep, so the deadline holds even while
            // the device sleeps. The first message is sent with no delay, so a tick comes right
            // away.
            targetElapsedTime = SystemClock.elapsedRealtime() + durationMillis;
            handler.sendMessage(handler.obtainMessage(MSG));
            remainingMillis = 0;
        }
    }

    public boolean isPaused() {
        return remainingMillis > 0;
    }

    public boolean isRunning() {
        return !isPaused();
    }

    public long getMillisLeft() {
        if (isPaused()) {
            return remainingMillis;
        } else {
            long diff = targetElapsedTime - SystemClock.elapsedRealtime();
            // Clamped to 0 once the deadline has passed.
            return (diff < 0) ? 0 : diff;
        }
    }

    /**
     * The what code used for every countdown message.
     */
    private static final int MSG = 1;

    // handles counting down
    private Handler handler = new Handler() {

        // The Handler is built with the no-argument constructor, so it runs on the Looper of the
        // thread that creates the timer, and that thread must have one.
        @Override
        public void handleMessage(Message msg) {
            synchronized (PoseCountdownTimer.this) {
                if (cancelled) {
                    return;
                }

                final long millisLeft = getMillisLeft();

                if (debug) {
                    Logger.log(tag, "For pose " + pose.getFrameId() + " millisLeft=" + millisLeft);
                }

                if (millisLeft <= 0) {
                    cancel();
                    onFinish(pose);
                } else if (millisLeft < tickMillis) {
                    onTick(millisLeft);

                    // less than one interval left, just delay until done
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else {
                    // With tickMillis 1000, an onTick that takes 2500 ms makes the delay start at
                    // -1500; the loop lifts it to 500, dropping the missed ticks instead of firing
                    // them in a burst.
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + tickMillis - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += tickMillis;

                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };

}
