/*
 * Declares the keys of the preference store created with the name "general". Each key maps to the
 * lowercase form of its constant name, so stored values depend on the constant names and not on
 * their declaration order.
 */
package app.prefs;

import android.content.Context;

import yoga.prefs.PrefKey;
import yoga.prefs.PrefStore;

public class GeneralPrefs extends PrefStore<GeneralPrefs.GeneralKey> {
    /**
     * The constructor is package-private, so instances are made inside app.prefs, as
     * PrefsRegistry.init does.
     */
    GeneralPrefs(Context context) {
        super(context, "general");
    }

    public enum GeneralKey implements PrefKey {

        FILL_UPDATE_PREF,
        GCM_REGISTERED_ON_SERVER,
        DEVICE_TOKEN,
        DEVICE_TOKEN_REGISTERED_ON_VERSION,
        API_KEY,
        SERVER_NAME,
        AWS_SERVER_NAME,
        USER_ID,
        POINTS_TIME,
        LEVELS_TIME,
        LESSONS_TIME,
        CONTRAS_TIME,
        GOALS_TIME,
        GOALS_CATEGORIES_TIME,
        BENEFITS_TIME,
        TYPES_TIME,
        MUSIC_TRACK_TIME,
        TRANSITION_TIME,
        MUSIC_ALBUM_TIME,
        CAMERA_PICKER_SHOW,
        CAMERA_PICKER_DURATION_SEC,
        CAMERA_PICKER_WAS_SHOWN,
        BUILD_DEFAULT_DATA_SCRIPT,
        PRACTICE_TIME,
        TERMS_AND_CONDITIONS_AGREED,
        COUNT_OF_UNTITLED_PRACTICES,
        VOICE_VOLUME,
        MUSIC_VOLUME,
        DEVICE_VOLUME,
        VOICE_VOLUME_ENABLED,
        MUSIC_VOLUME_ENABLED,
        LEVELS_NOTIFICATION_COUNT,
        DEFAULT_CAMERA,
        CREATE_FAQ_WAS_SHOWN,
        LIBRARY_FAQ_WAS_SHOWN,
        // Facebook
        USER_FACEBOOK_ID,
        USER_FACEBOOK_NAME,
        // Preferences version
        PREFERENCES_VERSION,
        COUNT_OF_UNREAD_NOTIFICATIONS,
        // Banners
        SUBSCRIBE_BANNER_SHOW,
        SUBSCRIBE_BANNER_SHOW_CLASSES_CUSTOM,
        SUBSCRIBE_BANNER_SHOW_CLASSES_MARKET,
        SUBSCRIBE_BANNER_SHOW_CLASSES_SHARING,
        SUBSCRIBE_BANNER_SHOW_POSES,
        SUBSCRIBE_BANNER_SHOW_COURSES_ALL,
        SUBSCRIBE_BANNER_SHOW_COURSES_RECENT,
        SMART_DOWNLOAD;

        /**
         * For example, DEVICE_TOKEN gives "device_token". Renaming a constant changes its key, and
         * values saved under the old name are no longer read.
         */
        public String getKey() {
            return toString().toLowerCase();
        }
    }
}
