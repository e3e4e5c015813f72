/*
 * Wraps two boolean flags of the store created with the name "system" in typed getters and
 * setters. Its keys are stored under their constant names in lowercase.
 */
package app.prefs;

import android.content.Context;

import yoga.prefs.PrefKey;
import yoga.prefs.PrefStore;

public class SystemPrefs extends PrefStore<SystemPrefs.SystemKey> {

    public SystemPrefs(Context context) {
        super(context, "system");
    }

    public boolean isSendPending() {
        // Reads false when the flag was never written.
        return getBoolean(SystemKey.SEND_PENDING, false);
    }

    public boolean isNeedLoadBoughtTrack() {
        // Reads true when the key was never written, until setNeedLoadBoughtTrack(false) is saved.
        return getBoolean(SystemKey.NEED_LOAD_BOUGHT_TRACK, true);
    }

    public void setSendPending(boolean b) {
        edit().putBoolean(SystemKey.SEND_PENDING, b).apply();
    }

    public void setNeedLoadBoughtTrack(boolean b) {
        edit().putBoolean(SystemKey.NEED_LOAD_BOUGHT_TRACK, b).apply();
    }

    public enum SystemKey implements PrefKey {
        KEYBOARD_HEIGHT_PORTRAIT,
        KEYBOARD_HEIGHT_LANDSCAPE,
        NEED_LOAD_BOUGHT_TRACK,
        SEND_PENDING;

        @Override
        public String getKey() {
            return toString().toLowerCase();
        }
    }
}
