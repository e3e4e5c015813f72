/*
 * Forwards every received push intent to GCMIntentService through startWakefulService, which holds
 * a wake lock until the service calls completeWakefulIntent.
 */
package yoga.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import yoga.config.AppSettings;
import yoga.util.Logger;

public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = GCMBroadcastReceiver.class.getSimpleName();
    private static final boolean DEBUG = AppSettings.isDebugBuild;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DEBUG)
            Logger.debug(TAG, TAG + " onReceive intent=" + intent);

        ComponentName comp = new ComponentName(context.getPackageName(),
                GCMIntentService.class.getName());

        // setComponent points the same intent at GCMIntentService inside this package, keeping its
        // extras, and returns it for the call.
        startWakefulService(context, (intent.setComponent(comp)));
    }
}
