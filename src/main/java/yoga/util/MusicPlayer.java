/*
 * Drives one MediaPlayer for background music, either as a single track or as a playlist that
 * moves to the next track on completion and wraps. Volume fades run over 40 steps on a logarithmic
 * curve, ticked by a daemon Timer, and every volume is capped at maxVolume from the general prefs.
 * Load with playUri, playRaw or setPlaylist, then start with playFrom or playWithFade. pauseFade,
 * stopFade and stopAndRelease lower the volume step by step and act when it reaches step 0.
 */
package yoga.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import yoga.config.AppSettings;
import app.prefs.GeneralPrefs;
import app.prefs.PrefsRegistry;

public class MusicPlayer implements MediaPlayer.OnCompletionListener {

    private static boolean debug = AppSettings.isDebugBuild;
    private static String tag = MusicPlayer.class.getSimpleName();
    private MediaPlayer player;
    private boolean prepared;
    private Context context;


    /**
     * The mode tells the scheduled fade task what to do when the fade reaches its end step.
     */
    private static int MODE_RELEASE = 1;
    private static int MODE_PAUSE = 2;
    private static int MODE_STOP = 3;
    private static int MODE_FADE_IN = 4;

    private Timer timer;
    private TimerTask timerTask;
    /**
     * volumeStep runs from 0 to 40; step 0 maps to silence and step 40 maps to maxVolume.
     */
    private int volumeStep;
    private final int maxVolumeStep = 40;
    private final int minVolumeStep = 0;
    private float minVolume = 0f;
    private float maxVolume;
    private List<Uri> playlist;
    private int playlistIndex;

    public MusicPlayer(Context ctx) {
        context = ctx;

        if (PrefsRegistry.general.getBoolean(GeneralPrefs.GeneralKey.MUSIC_VOLUME_ENABLED, true)) {
            // A stored 50 gives 0.5, and an unset value (-1) gives the 0.3 default.
            maxVolume = PrefsRegistry.general.getInt(GeneralPrefs.GeneralKey.MUSIC_VOLUME, -1) == -1 ? 0.3f : (float) PrefsRegistry.general.getInt(GeneralPrefs.GeneralKey.MUSIC_VOLUME, -1) / 100;
        } else {
            maxVolume = 0;
        }
        if(debug) {
            Logger.debug(tag, "Volume max " + maxVolume);
        }
    }

    public void playUri(Uri address, boolean loop) {
        // Any previous player is stopped and released before a new one is created, so only one
        // player exists at a time.
        release();
        player = MediaPlayer.create(context, address);
        if(debug) {
            Logger.debug(tag, "Load music uri " + address);
        }
        // prepared becomes true even when create returned null, so playFrom also checks the player
        // itself for null.
        prepared = true;
        if (player != null) {
            player.setLooping(loop);
        }
    }

    public void playRaw(int address, boolean loop) {
        release();
        player = MediaPlayer.create(context, address);
        if(debug) {
            Logger.debug(tag, "Load music address " + address);
        }
        prepared = true;
        if (player != null) {
            player.setLooping(loop);
        }
    }

    public void setPlaylist(List<Uri> uriList) {
        if (isSamePlaylist(uriList)) {
            return;
        }
        // The caller's list is kept, not copied, and onCompletion indexes into it later.
        playlist = uriList;

        // An empty list only marks the player unprepared, so playFrom does nothing; the current
        // player is not released here.
        if(playlist.size() > 0) {
            playlistIndex = 0;
            Uri uri = playlist.get(playlistIndex);
            release();
            player = MediaPlayer.create(context, uri);
            if(player != null) {
                // Registering this object routes track completion to onCompletion, which advances
                // the playlist.
                player.setOnCompletionListener(this);
            }
            prepared = true;
        } else {
            prepared = false;
        }
    }

    public boolean isSamePlaylist(List<Uri> list) {
        if (playlist != null) {
            // The two-way containsAll compares the lists as sets, so the same URIs in another
            // order or with repeats count as equal and playback is left alone.
            if (playlist.containsAll(list) && list.containsAll(playlist)) {
                if(debug) {
                    Logger.debug(tag, "New music list are equals with old");
                }
                return true;
            } else {
                if(debug) {
                    Logger.debug(tag, "New music list are not equals");
                }
            }
        }
        return false;
    }

    private void playTrack(int index) {
        Uri uri = playlist.get(index);
        // The old player is not released here; onCompletion releases it before calling.
        player = MediaPlayer.create(context, uri);
        if (player == null) {
            return;
        }
        // Reads the volume preferences directly, so later tracks follow the current setting and
        // stay silent when volume is disabled.
        float newVolume = 0.3f;
        if (!PrefsRegistry.general.getBoolean(GeneralPrefs.GeneralKey.MUSIC_VOLUME_ENABLED, true)) {
            newVolume = 0;
        } else if (PrefsRegistry.general.getInt(GeneralPrefs.GeneralKey.MUSIC_VOLUME, -1) == -1) {
            newVolume = 0.3f;
        } else {
            newVolume = (float) PrefsRegistry.general.getInt(GeneralPrefs.GeneralKey.MUSIC_VOLUME, -1) / 100;
        }
        player.setVolume(newVolume, newVolume);

        player.setOnCompletionListener(this);
        try {
            // The next track starts at once at the pref volume, with no fade-in.
            player.start();
            if(debug) {
                Logger.debug(tag, "Start play file uri: " + uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateVolume(boolean instantMode) {
        if(debug) {
            Logger.debug(tag, "Handler check volume");
        }
        float newVolume;
        if (PrefsRegistry.general.getBoolean(GeneralPrefs.GeneralKey.MUSIC_VOLUME_ENABLED, true)) {
            if (PrefsRegistry.general.getInt(GeneralPrefs.GeneralKey.MUSIC_VOLUME, -1) == -1) {
                newVolume = 0.3f;
            } else {
                newVolume = (float) PrefsRegistry.general.getInt(GeneralPrefs.GeneralKey.MUSIC_VOLUME, -1) / 100;
            }
        } else {
            newVolume = 0;
        }

        // With instantMode false, the new cap only applies at the next adjustVolume call, such as
        // the next fade tick.
        if (newVolume != maxVolume) {
            maxVolume = newVolume;
        }
        if (instantMode && player != null) {
            try {
                player.setVolume(maxVolume, maxVolume);
            } catch (Exception e) {
            }
        }
    }

    public void playWithFade(int time) {
        playFrom(time, 0);
    }

    public void playFrom(int time, int newTime) {
        if ((player != null) && prepared) {
            if(debug) {
                Logger.debug(tag, "Play music from " + newTime + " with fade " + time);
            }
            // A positive fade time starts silent at step 0 and fades up; a zero time jumps to step
            // 40, which is maxVolume.
            volumeStep = time > 0 ? minVolumeStep : maxVolumeStep;
            adjustVolume(0);
            try {
                // A track that is already playing keeps its position; only its volume is reset and
                // faded.
                if (!player.isPlaying()) {
                    if (newTime > 0) {
                        player.seekTo(newTime);
                    }
                    player.start();
                }
            } catch (Exception e) {

            }
            if (time > 0) scheduleFade(time, MODE_FADE_IN);
        }
    }

    public void pauseFade(int time) {
        // With a time of zero the volume drops straight to step 0 and no pause is scheduled, so
        // playback continues at zero volume.
        volumeStep = time > 0 ? maxVolumeStep : minVolumeStep;
        adjustVolume(0);
        if (time > 0) scheduleFade(time, MODE_PAUSE);
    }

    public boolean isPlaying() {
        boolean isPlaying = false;
        try {
            isPlaying = player != null ? player.isPlaying() : false;
        } catch (Exception e) {
        }
        return isPlaying;
    }

    private void adjustVolume(int step) {
        volumeStep += step;
        if (volumeStep < 0) {
            volumeStep = 0;
        } else if (volumeStep > maxVolumeStep) {
            volumeStep = maxVolumeStep;
        }

        // Step 0 gives 1 - log 40/log 40 = 0. Step 20 gives about 1 - 3.00/3.69 ≈ 0.19, and step
        // 30 gives about 0.38. Step 40 gives log 0, which is negative infinity, so the result is
        // positive infinity and is clamped to maxVolume.
        float volume = 1.0f - (float) Math.log(maxVolumeStep - volumeStep) / (float) Math.log(maxVolumeStep);
        if (volume < minVolume) {
            volume = minVolume;
        } else if (volume > maxVolume) {
            volume = maxVolume;
        }

        try {
            if(debug) {
                Logger.debug(tag, "Media player set volume " + volume);
            }
            // The catch absorbs errors from a null or released player, so a fade tick does not
            // throw from here.
            player.setVolume(volume, volume);
        } catch (Exception e) {
        }
    }

    public void release() {
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
                // Clearing the field lets playFrom and isPlaying see that no player is loaded.
                player = null;
            }
        } catch (Exception e) {
        }
    }

    public void stopFade(int time) {
        try {
            volumeStep = time > 0 ? maxVolumeStep : minVolumeStep;
            adjustVolume(0);
            if (time > 0) scheduleFade(time, MODE_STOP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopAndRelease(int time) {
        volumeStep = time > 0 ? maxVolumeStep : minVolumeStep;
        adjustVolume(0);
        if (time > 0) {
            scheduleFade(time, MODE_RELEASE);
        } else {
            // Even with a zero time the release happens on the timer thread. The step is already
            // 0, so the first tick, 2 ms later (100/40), stops and releases the player.
            scheduleFade(100, MODE_RELEASE);
        }
    }

    private void scheduleFade(int time, final int mode) {
        // Any pending fade is cancelled first, so a new fade replaces the old one and they never
        // tick against each other.
        if (timerTask != null) {
            if(debug) {
                Logger.debug(tag, "Cancel timer task");
            }
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        // A new Timer is needed because a cancelled Timer cannot schedule again. It runs as a
        // daemon thread, so the ticks change player and volumeStep off the caller's thread.
        timer = new Timer(true);
        timerTask = new TimerTask() {

            @Override
            public void run() {
                try {
                    if (mode == MODE_RELEASE) {
                        adjustVolume(-1);
                        if (volumeStep == 0) {
                            if (player.isPlaying()) {
                                player.stop();
                            }
                            player.release();
                            player = null;
                            timer.cancel();
                            timer.purge();
                            if(debug) {
                                Logger.debug(tag, "Stop and release music");
                            }
                        }
                    } else if (mode == MODE_STOP) {
                        adjustVolume(-1);
                        if (volumeStep == 0) {
                            player.stop();
                            timer.cancel();
                            timer.purge();
                            if(debug) {
                                Logger.debug(tag, "Stop music");
                            }
                        }
                    } else if (mode == MODE_PAUSE) {
                        adjustVolume(-1);
                        if (volumeStep == 0) {
                            if (player.isPlaying()) {
                                player.pause();
                            }
                            timer.cancel();
                            timer.purge();
                            if(debug) {
                                Logger.debug(tag, "Pause music");
                            }
                        }
                    } else if (mode == MODE_FADE_IN) {
                        adjustVolume(1);
                        if (volumeStep == maxVolumeStep) {
                            timer.cancel();
                            timer.purge();
                            if(debug) {
                                Logger.debug(tag, "Play music with max volume");
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure in a tick, for example a player already released and set to
                    // null, ends the fade timer.
                    timer.cancel();
                    timer.purge();
                    e.printStackTrace();
                }
            }
        };
        // The period is the fade time divided by 40, so 2000 ms gives a 50 ms tick and about 2 s
        // to cover all 40 steps. Times under 40 ms give 0, which is raised to 1 ms because Timer
        // needs a positive period.
        int step = time / maxVolumeStep;
        if (step == 0) {
            step = 1;
        }
        timer.schedule(timerTask, step, step);
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        if(debug) {
            Logger.debug(tag, "On completion music handler play");
        }
        playlistIndex += 1;
        // After the last track the index wraps to 0, so the playlist repeats.
        if (playlistIndex > playlist.size() - 1) {
            playlistIndex = 0;
        }
        if (this.player.isPlaying()) {
            this.player.stop();
        }
        // The finished player is released before playTrack replaces the field with the next
        // track's player.
        this.player.release();
        playTrack(playlistIndex);
    }
}
