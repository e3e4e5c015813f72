/*
 * Declares the keys of the promotion store, which is created with the name "discount". Each key is
 * stored under its constant name in lowercase.
 */
package app.prefs;

import android.content.Context;

import yoga.prefs.PrefKey;
import yoga.prefs.PrefStore;

public class PromotionPrefs extends PrefStore<PromotionPrefs.PromotionKey> {

    PromotionPrefs(Context context) {
        super(context, "discount");
    }

    public enum PromotionKey implements PrefKey {

        DISCOUNT_ID,
        SHOW_DISCOUNT_ALERT_DIALOG,
        START_DISCOUNT_DATE,
        END_DISCOUNT_DATE,
        DURATION_DISCOUNT_PROMOTION,
        PROMOTION_TYPE,
        REUSE_DISCOUNT,
        CAMERAS_PERCENT_PROMOTION,
        LEVELS_PERCENT_PROMOTION,
        COURSES_PERCENT_PROMOTION,
        CLASSES_PERCENT_PROMOTION,
        MUSIC_PERCENT_PROMOTION,
        CURRENT_DISCOUNT_ID,
        START_PROMOTION,
        END_PROMOTION,
        USER_END_PROMOTION_IDS,
        REF_CODE,
        FREE_ALL_CONTENT;

        @Override
        public String getKey() {
            // For example, REF_CODE is stored as "ref_code", so renaming a constant leaves values
            // saved under its old key unread.
            return toString().toLowerCase();
        }
    }
}
