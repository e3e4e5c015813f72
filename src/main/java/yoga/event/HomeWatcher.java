/*
 * Turns the system's close-dialogs broadcast into Home callbacks. start registers one receiver on
 * the given context, the reason extra of each broadcast picks the callback, and stop unregisters
 * that receiver. The receiver reads the listener field on every broadcast, so the listener can be
 * set or replaced before or after start. A receiver registered by start stays registered until
 * stop is called on this instance.
 */
package yoga.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports Home presses: the system closes its dialogs with reason "homekey" on a Home press and
 * "recentapps" on a long press (recent apps).
 */
public class HomeWatcher {

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    private final Context mContext;
    private OnHomePressedListener mListener;
    private BroadcastReceiver mReceiver;

    public HomeWatcher(Context context) {
        mContext = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    public void start() {
        // A second start while registered is ignored, so the receiver is never registered twice.
        if (mReceiver != null) return;
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String reason = intent.getStringExtra("reason");
                // A broadcast with no reason, or one that arrives before a listener is set, is
                // dropped; any reason other than the two below is ignored too.
                if (mListener == null || reason == null) return;
                if (reason.equals("homekey")) {
                    mListener.onHomePressed();
                } else if (reason.equals("recentapps")) {
                    mListener.onHomeLongPressed();
                }
            }
        };
        mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void stop() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            // Clearing the field lets a later start register again, and makes a repeated stop do
            // nothing.
            mReceiver = null;
        }
    }
}
