/*
 * Holds one shared instance each of the general, UI and promotion stores in static fields, which
 * init fills.
 */
package app.prefs;

import android.content.Context;
import android.os.Bundle;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;

/**
 * Contains references to various Prefs
 */
public final class PrefsRegistry {

    private static final String TAG = PrefsRegistry.class.getSimpleName();

    public static GeneralPrefs general;
    public static UiPrefs ui;
    public static PromotionPrefs promotion;

    /**
     * Must run before the fields are read or clearAll is called. Until then the fields are null
     * and clearAll throws NullPointerException. Calling init again replaces all three instances.
     */
    public static void init(Context context) {
        general = new GeneralPrefs(context);
        ui = new UiPrefs(context);
        promotion = new PromotionPrefs(context);
    }

    public static void clearAll() {
        general.clear();
        ui.clear();
        promotion.clear();
    }

    public static void migratePreferences() {
        Bus.sendRequest(new BusEvent("MIGRATE_PREFERENCES", new Bundle()));
    }
}
