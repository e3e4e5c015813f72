/*
 * Drives a single MediaPlayer for album track playback and reports playback status and progress to
 * registered listeners. A track start goes through the three-argument startPlayTrack, which runs a
 * loading job on a single-thread executor; that job plays a cached .mp3 from the music tracks
 * directory, or else a packaged asset or raw resource. The cached-file and raw-resource paths hand
 * their MediaPlayer calls to the main-thread handler. Status is kept in mCurrentStatus and
 * broadcast through notifyStatusChanged, while updateProgressRunnable reposts itself each second
 * to push percent and elapsed time. initialize must run before any call that touches the player,
 * and destroy releases it. Bus events adjust volume and track which external ids have an
 * unfinished download.
 */
package yoga.runtime;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.marqode.yogaplus.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import yoga.YogaApplication;
import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.BusMarker;
import app.prefs.GeneralPrefs;
import app.prefs.PrefsRegistry;
import yoga.config.AppSettings;
import yoga.config.YogaDirectory;
import yoga.data.model.music.readonly.AlbumItemEntity;
import yoga.data.model.music.readonly.TrackItemEntity;
import yoga.image.ImageLoaderHelper;
import yoga.util.Logger;
import yoga.util.TimeFormatter;

/**
 * Implements BusMarker so that initialize can pass this instance to Bus.subscribe and destroy to
 * Bus.unSubscribe; the BusEvent.Subscribe methods below receive the volume and download events.
 */
public class TrackPlayerManager implements BusMarker {

    private static final String TAG = TrackPlayerManager.class.getSimpleName();

    private static final boolean LOG = AppSettings.DEBUG;

    /**
     * When false, startPlay returns without touching the player and the error listener does not
     * restart the track; stop and configOnTabChanged(false) clear it, and enablePlaying sets it.
     */
    private boolean mEnabledPlaying = true;

    private static final boolean ENABLED_AUTOPLAY_NEXT_TRACK = false;

    public enum PlaybackStatus {
        START_LOADING,
        FINISHED_LOADING,
        ERROR_LOADING,
        START_PLAYING,
        PAUSED_PLAYING,
        FINISHED_PLAYING,
        STOP_PLAYING,
        ERROR_PLAYING
    }

    /**
     * Last recorded status, read by the isStatus methods and by the STOP/PAUSED filter; it stays
     * null until the first status is set.
     */
    private PlaybackStatus mCurrentStatus;

    private MediaPlayer mMediaPlayer;

    private TrackItemEntity mCurrentTrack;

    private AlbumItemEntity mCurrentAlbum;

    /**
     * Job most recently submitted by startPlayTrack; once non-null, every later start replaces the
     * executor before submitting its own job.
     */
    private Thread mCurrentThread;

    /**
     * Reposts itself 1000 ms after each progress push, so it runs until removeCallbacks is called;
     * if an IllegalStateException reaches this catch, the repost is skipped and updates stop until
     * a caller posts the runnable again.
     */
    private Runnable updateProgressRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                notifyProgressChanged();
                mMainHandler.postDelayed(this, TimeUnit.SECONDS.toMillis(1));
            } catch (IllegalStateException isExp) {
                if (AppSettings.DEBUG) {
                    Logger.e(TAG, "updateProgressRunnable IllegalStateException: " + isExp.getMessage());
                }
            }

        }
    };

    /**
     * Iteration over a synchronized list is not atomic, so every loop over it below holds the
     * list's own lock, as do add and remove.
     */
    private List<TrackListener> mListeners = Collections.synchronizedList(new LinkedList<TrackListener>());

    /**
     * Single-thread executor for loading jobs, so that at most one job runs at a time;
     * startPlayTrack replaces it on every restart.
     */
    private ExecutorService mMainService = Executors.newFixedThreadPool(1);

    /**
     * Bound to the main looper: status broadcasts, progress ticks and the MediaPlayer setup in
     * startPlay and playFileFromResources all run there.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Album track order for next and previous navigation; tracks are matched against the current
     * track by getId, not by reference.
     */
    private List<TrackItemEntity> mAllTracksOfAlbum = new ArrayList<>();

    /**
     * External ids that got a progress event and no completion event yet; updated by loadTrack and
     * read by isDownload.
     */
    private HashSet<Long> downloadedExternalIds = new HashSet<Long>();

    /**
     * State codes for loadTrack: PROGRESS_LOAD adds an id to the download set and FINISH_LOAD
     * removes it.
     */
    public static final int PROGRESS_LOAD = 1;

    public static final int FINISH_LOAD = 2;

    /**
     * Status callbacks are always posted to the main looper; progress callbacks come from the
     * ticker, from the completion listener, or from whichever thread calls notifyProgressChanged.
     */
    public interface TrackListener {

        void onTrackPlayProgressChanged(int progressPercent, String time);

        void onTrackStatusChanged(PlaybackStatus status, TrackItemEntity trackItemEntity, AlbumItemEntity albumItemEntity);

    }

    /**
     * Sends nothing unless the player is playing with a positive duration; an
     * IllegalStateException from a player in the wrong state is swallowed.
     */
    public void notifyProgressChanged() {
        try {
            if (mMediaPlayer.isPlaying() && mMediaPlayer.getDuration() > 0) {

                final int currentPosition = mMediaPlayer.getCurrentPosition();
                final int progressPercent;
                // A position exactly at the end reports 0 rather than 100; the 100 is sent by the
                // completion listener in initialize.
                if (mMediaPlayer.getCurrentPosition() == mMediaPlayer.getDuration()) {
                    progressPercent = 0;
                } else {
                    // Integer percent: for example, 45000 ms of 180000 ms gives 4500000 / 180000 =
                    // 25, and the time text is built from 45 seconds; the int product stays in
                    // range for positions under 21,474,836 ms.
                    progressPercent = mMediaPlayer.getCurrentPosition() * 100 / mMediaPlayer.getDuration();
                }
                synchronized (mListeners) {
                    for (TrackListener trackListener : mListeners) {
                        trackListener.onTrackPlayProgressChanged(progressPercent, TimeFormatter.formatMinSec(currentPosition / 1000));
                    }
                }
            }
        } catch (IllegalStateException isExp) {
            //do nothing
        }
    }

    /**
     * Callers on the loading thread pass the track and album explicitly, because mCurrentTrack may
     * change before the posted runnable runs; the status field is written again on the main
     * thread, under the listener lock.
     */
    private void notifyStatusChanged(final PlaybackStatus status, final TrackItemEntity trackItemEntity, final AlbumItemEntity albumItemEntity) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    mCurrentStatus = status;
                    for (TrackListener trackListener : mListeners) {
                        trackListener.onTrackStatusChanged(status, trackItemEntity, albumItemEntity);
                    }
                }
            }
        });
    }

    /**
     * A PAUSED after STOP is dropped, so a stopped player is never reported as paused, for example
     * when configOnTabChanged runs after stop.
     */
    private void notifyStatusChanged(PlaybackStatus status) {
        if (mCurrentStatus == PlaybackStatus.STOP_PLAYING && status == PlaybackStatus.PAUSED_PLAYING) {
            return;
        } else {
            mCurrentStatus = status;
            notifyStatusChanged(status, mCurrentTrack, mCurrentAlbum);
        }
    }

    /**
     * Callers announce START_PLAYING before calling this; a failure to load the file here is only
     * logged, so no error status reaches listeners.
     */
    private void startPlay(final String filePath) {
        if (!mEnabledPlaying){
            if (AppSettings.DEBUG){
                Logger.d(TAG, "startPlay  skip because disabled playing");
            }
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AppSettings.DEBUG) {
                        Logger.d(TAG, "startPlay  filePath=[" + filePath + "]");
                    }
                    // Resets the player to idle first, because MediaPlayer accepts setDataSource
                    // only in that state, and a player that is already playing or finished would
                    // throw.
                    mMediaPlayer.reset();
                    mMediaPlayer.setDataSource(filePath);
                    // prepare is synchronous, so the main thread blocks until the local file is
                    // ready.
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                } catch (IOException ioExp) {
                    if (AppSettings.DEBUG)
                        Logger.e(TAG, "can not play audio [" + filePath + "]");
                }
            }
        });
    }

    /**
     * Restarts the progress ticker one second out, then lets the track's isNeedDemo flag choose
     * between its demo source and its full source.
     */
    public void startPlayTrack(TrackItemEntity trackItemEntity, AlbumItemEntity albumItemEntity) {
        if (AppSettings.DEBUG) Logger.d(TAG, "startPlayTrack trackItemEntity=" + trackItemEntity + "  albumItemEntity=" + albumItemEntity);
        // Removing pending callbacks first keeps repeated starts from stacking several ticker
        // chains that would each fire every second.
        mMainHandler.removeCallbacks(updateProgressRunnable);
        mMainHandler.postDelayed(updateProgressRunnable, TimeUnit.SECONDS.toMillis(1));
        startPlayTrack(trackItemEntity, albumItemEntity, trackItemEntity.isNeedDemo());
    }

    public TrackItemEntity getCurrentTrack() {
        return mCurrentTrack;
    }

    public AlbumItemEntity getCurrentAlbum() {
        return mCurrentAlbum;
    }

    public void setCurrentTrack(TrackItemEntity currentTrack) {
        mCurrentTrack = currentTrack;
    }

    public void setCurrentAlbum(AlbumItemEntity currentAlbum) {
        mCurrentAlbum = currentAlbum;
    }

    /**
     * Goes through the filtered path, so a PAUSED request after STOP is ignored.
     */
    public void updateStatus(PlaybackStatus status) {
        notifyStatusChanged(status);
    }

    /**
     * Converts a percent into a position of duration times percent over 100, which is in
     * milliseconds; for example, 180000 ms at 40 gives 72000.
     */
    public void seekTo(int percent) {
        int seconds = mMediaPlayer.getDuration() * percent / 100;
        mMediaPlayer.seekTo(seconds);
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to that list are seen
     * here.
     */
    public void updateAllTracksOfAlbum(List<TrackItemEntity> allTracksOfAlbum) {
        synchronized (mAllTracksOfAlbum) {
            mAllTracksOfAlbum = allTracksOfAlbum;
        }
    }

    /**
     * False when there is no current track, the list is empty, the current id is not in the list,
     * or it is last; for example, with three tracks and the current one at index 2, size - 1
     * equals 2 and the result is false.
     */
    public boolean canPlayNext() {
        if (mCurrentTrack == null) {
            return false;
        }

        if (mAllTracksOfAlbum.size() == 0) {
            return false;
        }

        int currentIndex = -1;
        synchronized (mAllTracksOfAlbum) {
            int counter = 0;
            for (TrackItemEntity trackItemEntity : mAllTracksOfAlbum) {
                if (trackItemEntity.getId() == mCurrentTrack.getId()) {
                    currentIndex = counter;
                    break;
                }
                counter++;
            }

            if (currentIndex == -1 || mAllTracksOfAlbum.size() - 1 == currentIndex) {
                return false;
            }
        }
        return true;

    }

    /**
     * Same search as canPlayNext; false at index 0 or when the current id is absent.
     */
    public boolean canPlayPrev() {
        if (mCurrentTrack == null) {
            return false;
        }

        if (mAllTracksOfAlbum.size() == 0) {
            return false;
        }

        int currentIndex = -1;
        synchronized (mAllTracksOfAlbum) {
            int counter = 0;
            for (TrackItemEntity trackItemEntity : mAllTracksOfAlbum) {
                if (trackItemEntity.getId() == mCurrentTrack.getId()) {
                    currentIndex = counter;
                    break;
                }
                counter++;
            }

            if (currentIndex == -1 || currentIndex == 0) {
                return false;
            }
        }
        return true;

    }

    /**
     * Expects canPlayNext to be true; it starts the track after the current one, keeping the
     * current album.
     */
    public void playNext() {
        int currentIndex = -1;
        synchronized (mAllTracksOfAlbum) {
            int counter = 0;
            for (TrackItemEntity trackItemEntity : mAllTracksOfAlbum) {
                if (trackItemEntity.getId() == mCurrentTrack.getId()) {
                    currentIndex = counter;
                    break;
                }
                counter++;
            }
            startPlayTrack(mAllTracksOfAlbum.get(currentIndex + 1), mCurrentAlbum);
        }
    }

    /**
     * Does nothing when the current track is first or not in the list.
     */
    public void playPrev() {
        int currentIndex = -1;
        int counter = 0;
        for (TrackItemEntity trackItemEntity : mAllTracksOfAlbum) {
            if (trackItemEntity.getId() == mCurrentTrack.getId()) {
                currentIndex = counter;
                break;
            }
            counter++;
        }
        if (currentIndex > 0) {
            startPlayTrack(mAllTracksOfAlbum.get(currentIndex - 1), mCurrentAlbum);
        }
    }


    public void addListener(TrackListener trackListener) {
        synchronized (mListeners) {
            mListeners.add(trackListener);
        }
    }

    public void removeListener(TrackListener trackListener) {
        synchronized (mListeners) {
            mListeners.remove(trackListener);
        }
    }

    public boolean isStatusStartLoading() {
        return mCurrentStatus == PlaybackStatus.START_LOADING;
    }

    public boolean isStatusStartPlaying() {
        return mCurrentStatus == PlaybackStatus.START_PLAYING;
    }

    public boolean isStatusPausedPlaying() {
        return mCurrentStatus == PlaybackStatus.PAUSED_PLAYING;
    }

    public boolean isStatusStopPlaying() {
        return mCurrentStatus == PlaybackStatus.STOP_PLAYING;
    }

    public boolean isStatusFinishedPlaying() {
        return mCurrentStatus == PlaybackStatus.FINISHED_PLAYING;
    }

    /**
     * MUSIC_VOLUME is read as a percent: -1 (unset) gives 0.3 and 75 gives 0.75; the same level
     * goes to both channels, and failures, such as a player not yet created, are ignored.
     */
    @BusEvent.Subscribe(type = "UPDATE_VOLUME")
    public void onUpdateVolume(BusEvent busEvent) {
        float volumeLevel =
                PrefsRegistry.general.getInt(GeneralPrefs.GeneralKey.MUSIC_VOLUME, -1) == -1 ? 0.3f : (PrefsRegistry.general.getInt(GeneralPrefs.GeneralKey.MUSIC_VOLUME, -1) / 100.0f);
        try {
            mMediaPlayer.setVolume(volumeLevel, volumeLevel);
        } catch (Exception ignored) {
        }
    }

    /**
     * True only between a DOWNLOADING_TRACKS event and a DOWNLOADING_TRACK_COMPLETE event for the
     * same external id.
     */
    public boolean isDownload(long trackId) {
        return downloadedExternalIds.contains(trackId);
    }

    /**
     * Must run before playback, seeking, volume or destroy, because all of them use the player
     * created here.
     */
    public void initialize() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (LOG) {
                    Logger.d(TAG, "onCompletion");
                }
                // On completion, records STOP and then posts a final 100% tick whose time is the
                // track's getPlayerDuration, passed to TimeFormatter as seconds, like the elapsed
                // time in notifyProgressChanged.
                TrackPlayerManager.this.updateStatus(PlaybackStatus.STOP_PLAYING);
                if (TrackPlayerManager.this.mCurrentTrack != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int duration = mCurrentTrack.getPlayerDuration();
                            synchronized (TrackPlayerManager.this.mListeners) {
                                for (TrackListener trackListener : TrackPlayerManager.this.mListeners) {
                                    trackListener.onTrackPlayProgressChanged(100, TimeFormatter.formatMinSec(duration));
                                }
                            }

                        }
                    });
                }
            }
        });
        this.mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                if (LOG) {
                    Logger.e(TAG, "onError");
                }
                // Restarts the current track after a player error unless there is no track or
                // album, playing is disabled, or the status is STOP.
                if (!(TrackPlayerManager.this.mCurrentTrack == null || TrackPlayerManager.this.mCurrentAlbum == null || !TrackPlayerManager.this.mEnabledPlaying || TrackPlayerManager.this.mCurrentStatus == PlaybackStatus.STOP_PLAYING)) {
                    TrackPlayerManager.this.startPlayTrack(TrackPlayerManager.this.mCurrentTrack, TrackPlayerManager.this.mCurrentAlbum);
                }
                // Returning false makes MediaPlayer also call the completion listener, which
                // records STOP and sends the 100% tick.
                return false;
            }
        });
        Bus.subscribe(this);
    }

    /**
     * Shuts the loading executor, drops all listeners and releases the player; after this,
     * initialize must run again before anything plays.
     */
    public void destroy() {
        if (LOG) {
            Logger.d(TAG, "Track player manager destroy!!!");
        }
        mMainService.shutdownNow();
        mListeners.clear();
        mCurrentTrack = null;
        try {
            mMediaPlayer.stop();
        } catch (IllegalStateException ignored) {
        }
        mMediaPlayer.release();
        Bus.unSubscribe(this);
    }

    /**
     * Pause errors from an unprepared or released player are ignored, and PAUSED is still sent
     * through the filtered path.
     */
    public void pause() {
        if (LOG) {
            Logger.d(TAG, "pause");
        }
        try {
            mMediaPlayer.pause();
        } catch (Exception ignored) {
        }
        notifyStatusChanged(PlaybackStatus.PAUSED_PLAYING);
    }

    /**
     * Leaving the album tab disables playing, pauses if the player is playing and records PAUSED
     * either way; returning only re-enables and rebroadcasts the current status.
     */
    public void configOnTabChanged(boolean isAlbumTabSelected) {
        if (isAlbumTabSelected) {
            enablePlaying();
        } else {
            disablePlaying();
            try {
                if (mMediaPlayer.isPlaying()) {
                    pause();
                }
                updateStatus(PlaybackStatus.PAUSED_PLAYING);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Disables playing first, so that a startPlay already posted or an error restart does not
     * start playback again; it also stops the progress ticker.
     */
    public void stop() {
        disablePlaying();
        mMainHandler.removeCallbacks(updateProgressRunnable);
        try {
            mMediaPlayer.stop();
        } catch (Exception ignored) {
        }
        notifyStatusChanged(PlaybackStatus.STOP_PLAYING);
    }

    /**
     * Re-enables playing; a position equal to the duration means the track ended, so the track is
     * loaded again from the start, and otherwise the ticker restarts and the player continues.
     */
    public void resume() {
        if (LOG) {
            Logger.d(TAG, "resume currentPos=" + mMediaPlayer.getCurrentPosition() + "  duration=" + mMediaPlayer.getDuration());
        }
        enablePlaying();
        try {
            if (mMediaPlayer.getCurrentPosition() == mMediaPlayer.getDuration()) {
                startPlayTrack(mCurrentTrack, mCurrentAlbum);
            } else {
                mMainHandler.removeCallbacks(updateProgressRunnable);
                mMainHandler.postDelayed(updateProgressRunnable, TimeUnit.SECONDS.toMillis(1));
                mMediaPlayer.start();
            }
        } catch (Exception e) {
            if (LOG) {
                Logger.e(TAG, "resume error: " + e.getMessage());
            }
        }
        // START_PLAYING is sent even when the start above threw.
        notifyStatusChanged(PlaybackStatus.START_PLAYING);
    }

    public void playCurrentTrack() {
        startPlayTrack(mCurrentTrack, mCurrentAlbum);
        mMainHandler.removeCallbacks(updateProgressRunnable);
        mMainHandler.postDelayed(updateProgressRunnable, TimeUnit.SECONDS.toMillis(1));
    }

    /**
     * Synchronized so that two callers cannot both replace the executor and overwrite
     * mCurrentThread at the same time.
     */
    public synchronized void startPlayTrack(final TrackItemEntity trackItemEntity, final AlbumItemEntity albumItemEntity, final boolean needDemo) {
        if (LOG) Logger.d(TAG, "startPlayTrack with track external Id " + trackItemEntity.getExternalId());
        // Only one load runs at a time: the previous loading thread is interrupted and its
        // executor is shut down and replaced before the new job is submitted, and the new job
        // waits for the previous executor to finish.
        final ExecutorService previousService = mCurrentThread != null ? mMainService : null;
        if (mCurrentThread != null) {
            if (AppSettings.DEBUG) Logger.d(TAG, "startPlayTrack restart service!");
            mCurrentThread.interrupt();
            mMainService.shutdownNow();
            mMainService = Executors.newFixedThreadPool(1);
        }
        mCurrentThread = new Thread() {
            @Override
            public void run() {
                // An interrupt ends this job only after the previous one has finished.
                boolean interrupted = false;
                while (previousService != null && !previousService.isTerminated()) {
                    try {
                        // An interrupt does not end the wait, because isTerminated is still false
                        // and the loop enters awaitTermination again.
                        previousService.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }
                }
                if (interrupted) return;
                if (AppSettings.DEBUG)
                    Logger.d(TAG, "startPlayTrack start new thread for track with id=" + trackItemEntity.getId());
                // Stops the player from the loading thread and announces STOP for the outgoing
                // track and album, before the fields switch to the new ones.
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                    TrackPlayerManager.this.notifyStatusChanged(PlaybackStatus.STOP_PLAYING, mCurrentTrack, mCurrentAlbum);
                }
                // Set before any source is chosen, because playFromAssets reads mCurrentTrack's
                // demo URL and listeners read these fields.
                TrackPlayerManager.this.mCurrentTrack = trackItemEntity;
                TrackPlayerManager.this.mCurrentAlbum = albumItemEntity;
                final String urlTracks = needDemo ? trackItemEntity.getDemoUrl() : trackItemEntity.getUrl();

                if (AppSettings.DEBUG) Logger.d(TAG, "startPlayTrack url=" + urlTracks);
                try {
                    if (needDemo) {
                        playFromAssets(trackItemEntity);
                    } else {
                        // Cache name is the hex hash of the URL plus .mp3 in MUSIC_TRACKS, the
                        // same name loadFile gives its finished file, so a track downloaded there
                        // is found here.
                        String fileTitle = ImageLoaderHelper.hexHash(urlTracks);
                        File musicFile = new File(YogaDirectory.MUSIC_TRACKS.ensureDirectory(), fileTitle + ".mp3");
                        if (!musicFile.exists()) {
                            playFromAssets(trackItemEntity);
                        } else {
                            if (AppSettings.DEBUG)
                                Logger.d(TAG, "file already exist with name [" + fileTitle + "]");
                            // START_PLAYING is announced before the posted startPlay runs on the
                            // main thread.
                            TrackPlayerManager.this.notifyStatusChanged(PlaybackStatus.START_PLAYING, trackItemEntity, albumItemEntity);
                            TrackPlayerManager.this.startPlay(musicFile.getAbsolutePath());
                        }
                    }
                } catch (Exception ioExp) {
                    if (AppSettings.DEBUG)
                        Logger.d(TAG, "can not load audio for track extId=[" + trackItemEntity.getExternalId() + "]  url=" + urlTracks);
                    // Any exception while choosing or opening a source becomes ERROR_LOADING for
                    // the requested track.
                    TrackPlayerManager.this.notifyStatusChanged(PlaybackStatus.ERROR_LOADING, trackItemEntity, albumItemEntity);
                }

            }
        };
        try {
            mMainService.submit(mCurrentThread);
        } catch (RejectedExecutionException exp) {
            mMainService = Executors.newFixedThreadPool(1);
            mMainService.submit(mCurrentThread);
        }
    }

    /**
     * Runs on the main looper and builds an android.resource URI from the package name and
     * resource id; success sends START_PLAYING and any failure sends ERROR_PLAYING.
     */
    private void playFileFromResources(final int resrId) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AppSettings.DEBUG) {
                        Logger.d(TAG, "playFileFromResources start...");
                    }
                    Context context = YogaApplication.getAppContext().getApplicationContext();
                    Uri trackUri = Uri.parse("android.resource://" + YogaApplication.getAppContext().getPackageName() + "/" + resrId);
                    mMediaPlayer.reset();
                    mMediaPlayer.setDataSource(context, trackUri);
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                    notifyStatusChanged(PlaybackStatus.START_PLAYING);
                } catch (Exception e) {
                    if (AppSettings.DEBUG) {
                        Logger.e(TAG, "playFileFromResources error: " + e.getMessage());
                    }
                    notifyStatusChanged(PlaybackStatus.ERROR_PLAYING);
                }
            }
        });
    }

    /**
     * Runs on the loading thread and calls the player directly; it returns false for a null track
     * or when the asset cannot be opened or played, and sends no status in those cases.
     */
    private boolean playFromAssets(TrackItemEntity trackItemEntity) {
        if (trackItemEntity == null) {
            return false;
        }
        // this external id is played from the bundled raw resource
        if (trackItemEntity.getExternalId() == 12L) {
            playFileFromResources(R.raw.track);
            return true;
        }
        // The asset name is the hex hash of the demo URL plus .mp3 under audios/.
        String fileName = ImageLoaderHelper.hexHash(mCurrentTrack.getDemoUrl()) + ".mp3";
        try {
            if (LOG) {
                Logger.d(TAG, "want to play file " + fileName + " from assets");
            }
            // AssetManager.openFd works only for assets stored uncompressed in the package; for
            // others it throws, and this method returns false.
            AssetFileDescriptor fileDescriptor = YogaApplication.getAppContext().getAssets().openFd("audios/" + fileName);
            mMediaPlayer.reset();
            // The offset and length are needed because the descriptor points into the whole
            // package file, not just this asset.
            mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            notifyStatusChanged(PlaybackStatus.START_PLAYING);
            return true;
        } catch (Exception e) {
            if (LOG) {
                Logger.d(TAG, "can not play file " + fileName + " from assets");
            }
            return false;
        }
    }

    /**
     * Downloads nothing when the .mp3 already exists; it returns true whenever no exception is
     * thrown, and IOExceptions from the connection or file writes go to the caller.
     */
    public boolean loadFile(String trackUrl, String fullName) throws IOException {

        // The body is written to a .tmp name and renamed to .mp3 only after the copy ends, so
        // startPlayTrack's exists check does not match a file that is still being written.
        String fileName = ImageLoaderHelper.hexHash(trackUrl) + ".tmp";
        String resultFileName = ImageLoaderHelper.hexHash(trackUrl) + ".mp3";
        File musicFile = new File(YogaDirectory.MUSIC_TRACKS.ensureDirectory(), resultFileName);
        if (musicFile == null || !musicFile.exists()) {

            int iSize;
            int fileLength = -1;
            InputStream input = null;
            OutputStream out = null;
            File tempTracksFile;
            String urlToDownload = ImageLoaderHelper.buildImageUrl(trackUrl, 6);
            if (AppSettings.DEBUG) Logger.d(TAG, "loadFile start urlToDownload=" + urlToDownload + ", and copy to " + fullName);
            URL url = new URL(urlToDownload);
            URLConnection connection = url.openConnection();
            connection.connect();
            fileLength = connection.getContentLength();
            if (AppSettings.DEBUG) Logger.d(TAG, "loadFile fileLength=" + fileLength);
            long total = 0;
            tempTracksFile = new File(YogaDirectory.MUSIC_TRACKS.ensureDirectory(), fileName);
            // A .tmp file left behind by an earlier download is deleted before this one writes.
            if (tempTracksFile.exists()) {
                tempTracksFile.delete();
            }
            input = new BufferedInputStream(connection.getInputStream());
            out = new FileOutputStream(tempTracksFile.getAbsolutePath());
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            byte data[] = new byte[1024];
            while ((iSize = input.read(data)) != -1) {
                total += iSize;
                out.write(data, 0, iSize);
            }
            out.flush();
            out.close();
            input.close();
            tempTracksFile.renameTo(musicFile);
            if (AppSettings.DEBUG)
                Logger.d(TAG, "loadFile done urlToDownload=" + urlToDownload);
        }

        return true;
    }

    @BusEvent.Subscribe(type = "DOWNLOADING_TRACKS")
    public void onProgressDownloadTrack(BusEvent busEvent) {
        // Only events with result code -1 are handled; any other result code is ignored.
        if (busEvent.resultCode == -1) {
            long eventExternalIdTrack = busEvent.bundleOutput.getLong("track_external_id");
            loadTrack(eventExternalIdTrack, PROGRESS_LOAD);

        }
    }

    @BusEvent.Subscribe(type = "DOWNLOADING_TRACK_COMPLETE")
    public void onDownloadTrack(BusEvent busEvent) {
        if (busEvent.resultCode == -1) {
            long eventExternalIdTrack = busEvent.bundleOutput.getLong("track_external_id");
            loadTrack(eventExternalIdTrack, FINISH_LOAD);
        }
    }

    /**
     * PROGRESS_LOAD adds the id and any other state removes it; a duplicate add or a remove of an
     * absent id leaves the set unchanged.
     */
    public void loadTrack(long trackId, int state) {
        if (state == PROGRESS_LOAD) {
            if (LOG) {
                Logger.d(TAG, "Track with id " + trackId + " is downloaded.");
            }
            downloadedExternalIds.add(trackId);
        } else {
            if (LOG) {
                Logger.d(TAG, "Track with id " + trackId + " is complete.");
            }
            downloadedExternalIds.remove(trackId);
        }
    }

    public void disablePlaying() {
        mEnabledPlaying = false;
    }

    /**
     * Rebroadcasts the last recorded status through the filtered path, so listeners resync after
     * playing is re-enabled.
     */
    public void enablePlaying() {
        mEnabledPlaying = true;
        updateStatus(mCurrentStatus);
    }
}
