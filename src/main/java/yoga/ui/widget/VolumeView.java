/*
 * Settings panel of three sliders, for device, voice and music volume, that saves each slider
 * change to general preferences and announces it on the app bus. Voice and music store a level
 * plus an enabled flag, with level 0 meaning disabled. invalidate loads them back into the
 * sliders, using 100 for voice and 30 for music when no level is saved. The device slider is
 * shown, and drives the system music stream, only when the XML attribute requests it.
 */
package yoga.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.marqode.yogaplus.R;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.BusMarker;
import app.prefs.GeneralPrefs.GeneralKey;
import app.prefs.PrefsRegistry;
import yoga.config.AppSettings;
import yoga.util.Logger;

public class VolumeView extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, BusMarker {

    private static final String TAG = VolumeView.class.getSimpleName();
    private static final boolean LOG = AppSettings.isDebugBuild;

    private ItemHolder mItemHolder;

    // Volume
    AudioManager mgr = null;

    public VolumeView(Context context) {
        super(context);
        init(context, null);
    }

    public VolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        boolean showDeviceVolume = false;
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.VolumeView);
            // This is index 0 of the VolumeView styleable; without it the device slider is hidden.
            showDeviceVolume = typedArray.getBoolean(0, false);
        }
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_volume, this, true);
        mItemHolder = new ItemHolder(rootView);
        if (showDeviceVolume) {
            mItemHolder.deviceVolumeView.setVisibility(View.VISIBLE);
            // mgr is set only here, so with the device slider hidden it stays null and
            // setDeviceVolume does nothing.
            mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (mgr != null) {
                // The slider range is the stream's own step count, so progress is a raw stream
                // index rather than a percentage: with a maximum of 15, progress 7 sets index 7.
                mItemHolder.deviceSeekBar.setMax(mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                mItemHolder.deviceSeekBar.setProgress(mgr.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
        } else {
            mItemHolder.deviceVolumeView.setVisibility(View.GONE);
        }

        // All three sliders get the listener, the hidden device slider included.
        mItemHolder.deviceSeekBar.setOnSeekBarChangeListener(this);
        mItemHolder.voiceSeekBar.setOnSeekBarChangeListener(this);
        mItemHolder.musicSeekBar.setOnSeekBarChangeListener(this);

        updateCheckboxes();

        invalidate();
    }

    /**
     * Zeroes only the voice or music slider whose enabled flag is false; a flag never saved counts
     * as enabled.
     */
    public void updateCheckboxes() {
        if (!PrefsRegistry.general.getBoolean(GeneralKey.VOICE_VOLUME_ENABLED, true)) {
            mItemHolder.voiceSeekBar.setProgress(0);
        }
        if (!PrefsRegistry.general.getBoolean(GeneralKey.MUSIC_VOLUME_ENABLED, true)) {
            mItemHolder.musicSeekBar.setProgress(0);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (LOG) Logger.debug(TAG, "onProgressChanged");

        // Sliders are told apart by view id, so the three layout ids must differ.
        if (seekBar.getId() == mItemHolder.deviceSeekBar.getId()) {
            setDeviceVolume(progress);
            PrefsRegistry.general.edit().put(GeneralKey.DEVICE_VOLUME, progress).apply();
        } else if (seekBar.getId() == mItemHolder.voiceSeekBar.getId()) {
            PrefsRegistry.general.edit().put(GeneralKey.VOICE_VOLUME, progress).apply();

            // The flag follows the level: 0 saves disabled, and any positive level saves enabled.
            if(progress>0)
                PrefsRegistry.general.edit().put(GeneralKey.VOICE_VOLUME_ENABLED, true).apply();
            else
                PrefsRegistry.general.edit().put(GeneralKey.VOICE_VOLUME_ENABLED, false).apply();

            Bus.sendResult(new BusEvent("UPDATE_VOLUME"));
        } else if (seekBar.getId() == mItemHolder.musicSeekBar.getId()) {
            PrefsRegistry.general.edit().put(GeneralKey.MUSIC_VOLUME, progress).apply();
            if(progress>0)
                PrefsRegistry.general.edit().put(GeneralKey.MUSIC_VOLUME_ENABLED, true).apply();
            else
                PrefsRegistry.general.edit().put(GeneralKey.MUSIC_VOLUME_ENABLED, false).apply();

            Bus.sendResult(new BusEvent("UPDATE_VOLUME"));
        }

        // Sent after every call, for any slider, on top of the UPDATE_VOLUME sent for voice and
        // music.
        Bus.sendResult(new BusEvent("CHANGE_SOUND_SETTINGS"));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Checks the box exactly when the slider is at 0. The listener is detached meanwhile, so this
     * sync posts no UPDATE_VOLUME.
     */
    private void configSeekBar(SettingsSeekBarView seekBarView, CheckBox checkBox) {
        int progress = seekBarView.getProgress();

        checkBox.setOnCheckedChangeListener(null);
        if (progress > 0) {
            if (checkBox.isChecked()) checkBox.setChecked(false);
        } else {
            if (!checkBox.isChecked()) checkBox.setChecked(true);
        }
        checkBox.setOnCheckedChangeListener(this);
    }

    /**
     * Moves the device slider by a signed step and applies it to the stream: progress 5 with
     * change -1 gives 4.
     */
    public void updateSystemVolume(int change) {
        int p = mItemHolder.deviceSeekBar.getProgress();
        p += change;
        mItemHolder.deviceSeekBar.setProgress(p);
        setDeviceVolume(p);
    }

    private void setDeviceVolume(int percentage) {
        if (mgr != null) {
            if (LOG) Logger.debug(TAG, "Set device volume "+percentage);
            // percentage is passed as the stream index, in units of the slider maximum, and
            // FLAG_PLAY_SOUND plays the system feedback sound.
            mgr.setStreamVolume(AudioManager.STREAM_MUSIC, percentage, AudioManager.FLAG_PLAY_SOUND);
        }
    }

    /**
     * Runs on every invalidate call on this view, init included, and reloads the voice and music
     * sliders from preferences. A slider is set only when its progress differs from the saved
     * level.
     */
    @Override
    public void invalidate() {
        int voiceVolume = PrefsRegistry.general.getInt(GeneralKey.VOICE_VOLUME, -1);
        boolean voiceVolumeEnable = PrefsRegistry.general.getBoolean(GeneralKey.VOICE_VOLUME_ENABLED, true);
        if (LOG) Logger.debug(TAG, "invalidate");
        // A disabled slider is left as it is here, and updateCheckboxes at the end sets it to 0.
        if(voiceVolumeEnable)
        {
            if (voiceVolume >= 0) {
                if (mItemHolder.voiceSeekBar.getProgress() != voiceVolume)
                    mItemHolder.voiceSeekBar.setProgress(voiceVolume);
            } else {
                // An unsaved voice level reads as -1, so an enabled voice slider shows 100.
                if (mItemHolder.voiceSeekBar.getProgress() != 100)
                    mItemHolder.voiceSeekBar.setProgress(100);
            }
        }

        int musicVolume = PrefsRegistry.general.getInt(GeneralKey.MUSIC_VOLUME, -1);
        boolean musicVolumeEnabled = PrefsRegistry.general.getBoolean(GeneralKey.MUSIC_VOLUME_ENABLED, true);
        if(musicVolumeEnabled) {
            if (musicVolume >= 0) {
                // Check music
                if (mItemHolder.musicSeekBar.getProgress() != musicVolume)
                    mItemHolder.musicSeekBar.setProgress(musicVolume);
            } else {
                if (mItemHolder.musicSeekBar.getProgress() != 30) mItemHolder.musicSeekBar.setProgress(30);
            }
        }

        updateCheckboxes();
    }

    /**
     * Uses the same defaults invalidate uses when nothing is saved, 100 for voice and 30 for
     * music, both marked enabled.
     */
    public void restoreDefault() {
        mItemHolder.voiceSeekBar.setProgress(100);
        mItemHolder.musicSeekBar.setProgress(30);

        PrefsRegistry.general.edit()
                .put(GeneralKey.VOICE_VOLUME, 100)
                .put(GeneralKey.VOICE_VOLUME_ENABLED, true)
                .put(GeneralKey.MUSIC_VOLUME, 30)
                .put(GeneralKey.MUSIC_VOLUME_ENABLED, true)
                .apply();

        Bus.sendResult(new BusEvent("UPDATE_VOLUME"));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any checkbox toggle posts UPDATE_VOLUME without writing preferences.
        Bus.sendResult(new BusEvent("UPDATE_VOLUME"));
    }

    private class ItemHolder {
        public final SettingsSeekBarView deviceSeekBar;
        public final SettingsSeekBarView voiceSeekBar;
        public final SettingsSeekBarView musicSeekBar;
        public final View deviceVolumeView;

        public ItemHolder(View rootView) {
            deviceSeekBar = rootView.findViewById(R.id.seekbar_device);
            voiceSeekBar = rootView.findViewById(R.id.seekbar_voice);
            musicSeekBar = rootView.findViewById(R.id.seekbar_music);

            deviceVolumeView = rootView.findViewById(R.id.device_volume_view);
        }
    }
}
