/*
 * Forwards screen-off broadcasts to a listener that is passed in at construction.
 */
package yoga.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import yoga.util.Logger;

public class ScreenOffReceiver extends BroadcastReceiver {

    private static final String TAG = ScreenOffReceiver.class.getSimpleName();

    public interface OnScreenOffListener {
        void onScreenOff();
    }

    /**
     * Public and allowed to be null; onReceive checks it before each call.
     */
    public OnScreenOffListener listener;

    public ScreenOffReceiver(OnScreenOffListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is compared on the intent, so a receiver also registered for other actions
        // ignores them.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            Logger.debug(TAG, "onReceive!!!");
            if (listener != null) {
                listener.onScreenOff();
            }
        }
    }
}
