/*
 * Refreshes the cached language in LocalString when the system locale changes.
 */
package yoga.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.data.database.object.LocalString;

import yoga.config.AppSettings;
import yoga.util.Logger;

public class LocaleChangeReceiver extends BroadcastReceiver {
    private static final String TAG = LocaleChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppSettings.isDebugBuild)
            Logger.debug(TAG, "onReceive");

        // Assigns the static field so that later lookups through LocalString use the new language.
        LocalString.CURRENT_LANGUAGE = LocalString.getCurrentLanguage();
    }
}
