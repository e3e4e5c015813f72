/*
 * A preference store named "ui_preferences" with no accessors of its own. It is typed on PrefKey
 * itself, so it accepts keys from any enum that implements it.
 */
package app.prefs;

import android.content.Context;

import yoga.prefs.PrefKey;
import yoga.prefs.PrefStore;

public class UiPrefs extends PrefStore<PrefKey> {

    UiPrefs(Context context) {
        super(context, "ui_preferences");
    }

}
