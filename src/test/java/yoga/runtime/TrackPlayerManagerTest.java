/*
 * Tests the shared TrackPlayerManager that SessionState holds, using Robolectric's
 * ShadowMediaPlayer. setUp gives the bundled raw track a 180 s duration, initializes the player,
 * records every progress percent and status, starts a track built from a Parcel and waits for the
 * first START_PLAYING. Each test then advances the main looper's clock with idleFor and reads the
 * latest percent. tearDown destroys the player, so every test starts from a new initialize.
 */
package yoga.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;

import com.marqode.yogaplus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import yoga.data.model.music.readonly.AlbumItemEntity;
import yoga.data.model.music.readonly.TrackItemEntity;

@RunWith(RobolectricTestRunner.class)
public class TrackPlayerManagerTest {
    /**
     * Every percent reported, in order; the last one is the current position.
     */
    private final List<Integer> progress = new ArrayList<>();
    private final List<TrackPlayerManager.PlaybackStatus> statuses = new ArrayList<>();
    private final TrackPlayerManager player = SessionState.getInstance().getPlayerManager();

    @Before
    public void playBundledTrack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Uri track = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.track);
        // ShadowMediaPlayer needs media info for the source: 180000 ms long, with no preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, track), new ShadowMediaPlayer.MediaInfo(180000, 0));
        player.initialize();
        player.addListener(new TrackPlayerManager.TrackListener() {
            @Override
            public void onTrackPlayProgressChanged(int percent, String time) {
                progress.add(percent);
            }

            @Override
            public void onTrackStatusChanged(TrackPlayerManager.PlaybackStatus status, TrackItemEntity t, AlbumItemEntity a) {
                statuses.add(status);
            }
        });
        Parcel parcel = Parcel.obtain(); // the bundled track (external id 12), not bought: its demo plays
        parcel.writeLong(12);
        parcel.writeLong(0);
        parcel.writeInt(0);
        parcel.writeInt(0);
        parcel.writeLong(0);
        parcel.writeString("album_calm");
        // Fields are written in the order TrackItemEntity.CREATOR reads them; the position is
        // rewound before reading.
        parcel.setDataPosition(0);
        player.startPlayTrack(TrackItemEntity.CREATOR.createFromParcel(parcel), null);
        // Exactly one START_PLAYING must follow the start.
        awaitStarts(1);
    }

    /** The loading thread hands playback to the main one, which reports it started. */
    private void awaitStarts(int count) throws InterruptedException {
        // Up to 100 rounds of 20 ms sleep, then idling the main looper, until enough starts have
        // been counted.
        for (int i = 0; i < 100 && Collections.frequency(statuses, TrackPlayerManager.PlaybackStatus.START_PLAYING) < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An exact count, so an extra start fails as well.
        assertEquals(count, Collections.frequency(statuses, TrackPlayerManager.PlaybackStatus.START_PLAYING));
    }

    @After
    public void tearDown() {
        player.destroy();
    }

    private int lastProgress(Duration after) {
        // Advancing the looper clock runs the progress updates; get throws if none was reported.
        shadowOf(Looper.getMainLooper()).idleFor(after);
        return progress.get(progress.size() - 1);
    }

    @Test
    public void playsSeeksAndPauses() {
        assertEquals(10, lastProgress(Duration.ofSeconds(18))); // 18 s of 180 s
        player.seekTo(50);
        // A seek to 50 percent reports 50 within a second.
        assertEquals(50, lastProgress(Duration.ofSeconds(1)));
        player.pause();
        int ticks = progress.size();
        // Three seconds pass while paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(player.isStatusPausedPlaying());
        // No progress was reported while paused.
        assertEquals(ticks, progress.size());
    }

    @Test
    public void lockedTrackPlaysTheDemoTheAppBundles() throws Exception {
        // Every source now reports 30 s, so the demo is 30 s long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        Parcel parcel = Parcel.obtain(); // a paid track, not bought, not downloaded: its demo (track.mp3) plays
        parcel.writeLong(1);
        parcel.writeLong(0);
        parcel.writeInt(0);
        parcel.writeInt(0);
        parcel.writeLong(0);
        parcel.writeString("album_calm");
        parcel.writeString("track.mp3");
        parcel.setDataPosition(0);
        player.startPlayTrack(TrackItemEntity.CREATOR.createFromParcel(parcel), null);
        // Two starts: the one from setUp and this one.
        awaitStarts(2);
        assertEquals(10, lastProgress(Duration.ofSeconds(3))); // 3 s of the 30 s demo
    }

    @Test
    public void endOfTrackStopsAndResumeStartsItAgain() throws Exception {
        // 181 s runs past the 180 s end, so progress reaches 100.
        assertEquals(100, lastProgress(Duration.ofSeconds(181)));
        assertTrue(player.isStatusStopPlaying());
        player.resume(); // reports it started, then the track starts over
        // Three starts: setUp, then the two that resume reports.
        awaitStarts(3);
        // 2 s of 180 s is 1.1 percent, reported as 1.
        assertEquals(1, lastProgress(Duration.ofSeconds(2)));
    }
}
