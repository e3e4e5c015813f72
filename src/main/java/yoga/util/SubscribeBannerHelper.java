/*
 * Decides whether a subscription banner should appear on a screen, limiting each screen to a
 * shared quota. The quota is read from SUBSCRIBE_BANNER_SHOW in the general preferences. Each
 * screen keeps its own counter key, which is raised by one every time a show is granted, so
 * calling the method is itself what records the show.
 */
package yoga.util;

import yoga.config.AppSettings;
import app.prefs.GeneralPrefs;
import app.prefs.PrefsRegistry;

public class SubscribeBannerHelper {
    private static final boolean debug = AppSettings.isDebugBuild;
    private static final String tag = SubscribeBannerHelper.class.getSimpleName();

    // screenId: 1 poses, 2 all courses, 3 custom classes, 4 sharing classes, 5 market classes, 7 recent courses
    public static boolean shouldShowBanner(int screenId) {
        // needToShow is the shared cap. With the default 0 no screen ever gets a banner, because a
        // counter of 0 already reaches the cap.
        int needToShow = PrefsRegistry.general.getInt(GeneralPrefs.GeneralKey.SUBSCRIBE_BANNER_SHOW, 0);
        // Stays 0 for screen ids that have no branch, such as 6. Those screens get true whenever
        // the cap is above zero, and nothing is recorded for them.
        int actualShowed = 0;
        if (screenId == 1) {
            actualShowed = PrefsRegistry.general.getInt(GeneralPrefs.GeneralKey.SUBSCRIBE_BANNER_SHOW_POSES, 0);
            if (actualShowed < needToShow) {
                if (debug) Logger.log(tag, "Need show pose banner " + (needToShow - actualShowed) + " times more");
                // The counter is written before the method returns true, so each call that grants
                // a show uses up one unit of that screen's quota.
                PrefsRegistry.general.edit()
                    .put(GeneralPrefs.GeneralKey.SUBSCRIBE_BANNER_SHOW_POSES, actualShowed + 1)
                    .apply();
            }
        } else if (screenId == 2) {
            actualShowed = PrefsRegistry.general.getInt(GeneralPrefs.GeneralKey.SUBSCRIBE_BANNER_SHOW_COURSES_ALL, 0);
            if (actualShowed < needToShow) {
                if (debug) Logger.log(tag, "Need show course banner " + (needToShow - actualShowed) + " times more");
                PrefsRegistry.general.edit()
                    .put(GeneralPrefs.GeneralKey.SUBSCRIBE_BANNER_SHOW_COURSES_ALL, actualShowed + 1)
                    .apply();
            }
        } else if (screenId == 3) {
            actualShowed = PrefsRegistry.general.getInt(GeneralPrefs.GeneralKey.SUBSCRIBE_BANNER_SHOW_CLASSES_CUSTOM, 0);
            if (actualShowed < needToShow) {
                if (debug) Logger.log(tag, "Need show custom class banner " + (needToShow - actualShowed) + " times more");
                PrefsRegistry.general.edit()
                    .put(GeneralPrefs.GeneralKey.SUBSCRIBE_BANNER_SHOW_CLASSES_CUSTOM, actualShowed + 1)
                    .apply();
            }
        } else if (screenId == 4) {
            actualShowed = PrefsRegistry.general.getInt(GeneralPrefs.GeneralKey.SUBSCRIBE_BANNER_SHOW_CLASSES_SHARING, 0);
            if (actualShowed < needToShow) {
                if (debug) Logger.log(tag, "Need show sharing class banner " + (needToShow - actualShowed) + " times more");
                PrefsRegistry.general.edit()
                    .put(GeneralPrefs.GeneralKey.SUBSCRIBE_BANNER_SHOW_CLASSES_SHARING, actualShowed + 1)
                    .apply();
            }
        } else if (screenId == 5) {
            actualShowed = PrefsRegistry.general.getInt(GeneralPrefs.GeneralKey.SUBSCRIBE_BANNER_SHOW_CLASSES_MARKET, 0);
            if (actualShowed < needToShow) {
                if (debug) Logger.log(tag, "Need show market class banner " + (needToShow - actualShowed) + " times more");
                PrefsRegistry.general.edit()
                    .put(GeneralPrefs.GeneralKey.SUBSCRIBE_BANNER_SHOW_CLASSES_MARKET, actualShowed + 1)
                    .apply();
            }
        } else if (screenId == 7) {
            actualShowed = PrefsRegistry.general.getInt(GeneralPrefs.GeneralKey.SUBSCRIBE_BANNER_SHOW_COURSES_RECENT, 0);
            if (actualShowed < needToShow) {
                if (debug) Logger.log(tag, "Need show recent courses banner " + (needToShow - actualShowed) + " times more");
                PrefsRegistry.general.edit()
                    .put(GeneralPrefs.GeneralKey.SUBSCRIBE_BANNER_SHOW_COURSES_RECENT, actualShowed + 1)
                    .apply();
            }
        }

        // The comparison uses the value read before the increment. With a cap of 3, a counter of 2
        // is raised to 3 and this call returns true; the next call reads 3 and returns false.
        if (actualShowed >= needToShow) {
            return false;
        }

        return true;
    }

}
