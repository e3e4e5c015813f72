/*
 * Drives FramePlayer on the main looper's shadow clock. The test is the FrameListener and logs
 * "ready id" and "complete id", where id is the frame id given to the constructor, and idle
 * advances the clock by the given milliseconds, running any messages that fall due.
 */
package yoga.util.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import yoga.data.model.practice.readonly.player.VideoItemEntity;

@RunWith(RobolectricTestRunner.class)
public class FramePlayerTest implements FramePlayer.FrameListener {
    private final List<String> heard = new ArrayList<>();

    /** A paused frame goes on for the time it had left when the player's resume (restart) comes; a cancelled frame never completes. */
    @Test
    public void pausedFrameGoesOnAndCancelledFrameStops() {
        // A 3000 ms frame. The constructor's third argument is the id reported back, 0 here and 1
        // for the second player.
        FramePlayer frame = new FramePlayer(new VideoItemEntity("pose.png", 3000, VideoItemEntity.FRAME, 1, 1), this, 0, false);
        frame.start();
        idle(2000);
        frame.pause();
        idle(5000);
        frame.restart();
        // 2000 ms ran before the pause and the 5000 ms paused do not count, so 1000 ms are left:
        // at 999 ms nothing has completed, and the next millisecond completes the frame.
        idle(999);
        assertEquals(List.of("ready 0"), heard);
        idle(1);
        assertEquals(List.of("ready 0", "complete 0"), heard);

        FramePlayer cancelled = new FramePlayer(new VideoItemEntity("pose.png", 3000, VideoItemEntity.FRAME, 2, 1), this, 1, false);
        cancelled.start();
        idle(1000);
        // Cancelled after 1000 of its 3000 ms, the frame stays silent through the next 5000 ms:
        // only "ready 1" is added.
        cancelled.cancel();
        idle(5000);
        assertEquals(List.of("ready 0", "complete 0", "ready 1"), heard);
    }

    /** Paused when its time has run out but before the finish message came, a frame completes on resume. */
    @Test
    public void frameRunOutWhenPausedCompletesOnResume() {
        FramePlayer frame = new FramePlayer(new VideoItemEntity("pose.png", 3000, VideoItemEntity.FRAME, 1, 1), this, 0, false);
        frame.start();
        idle(2000);
        // The clock moves the last 1000 ms without running messages, so the frame's time is used
        // up but its finish message is still queued when the pause comes.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000)); // the main thread is busy: the last message has not run yet
        frame.pause();
        idle(5000);
        assertEquals(List.of("ready 0"), heard);
        // Here the frame comes back through resume, not restart, and one millisecond is enough for
        // it to complete.
        frame.resume();
        idle(1);
        assertEquals(List.of("ready 0", "complete 0"), heard);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Override
    public void onFrameReady(FramePlayer player, boolean loop) {
        heard.add("ready " + player.getFrameId());
    }

    @Override
    public void onFrameComplete(FramePlayer player) {
        heard.add("complete " + player.getFrameId());
    }

    @Override
    public void onTick(long remainingTimeInMillis) {
    }
}
