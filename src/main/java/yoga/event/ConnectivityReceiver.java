/*
 * Responds to connectivity broadcasts by reading the current network state. It triggers a file
 * upload on every call. It reacts further only on the first call or when the state differs from
 * the stored one. In that case it stores the new state, runs the connected tasks when a network is
 * available, and publishes an INTERNET_CONNECTION_UPDATED bus event. The static state is updated
 * inside a synchronized static method, so concurrent calls take turns.
 */
package yoga.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.prefs.SystemPrefs;
import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.config.AppSettings;
import yoga.util.Logger;
import yoga.util.NetworkUtils;
import yoga.util.bus.MessageBus;
import yoga.util.bus.MusicBus;
import yoga.util.bus.PracticeBus;

public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Stays false until the first call, so the first result is published even when it matches the
     * default of connected.
     */
    private static boolean initialized;
    private static boolean connected;
    private static final String TAG = ConnectivityReceiver.class.getSimpleName();

    public synchronized static void onConnectivityChanged(Context context) {
        final boolean isConnected = NetworkUtils.isNetworkConnected(context);
        if (AppSettings.isDebugBuild)
            Logger.debug(TAG, "onReceive: mConnected=" + connected + ", mInit=" + initialized + ", connected=" + isConnected);

        // Runs on every call, before the change check, so it is not limited to state changes.
        MessageBus.uploadFile();

        // react only on the first call or when the connection state changed
        if (connected != isConnected || !initialized) {
            // Both fields are updated before the event is sent, so repeated broadcasts with the
            // same state are ignored from here on.
            initialized = true;
            connected = isConnected;

            if (AppSettings.isDebugBuild)
                Logger.debug(TAG, "onReceive: connection changed=" + connected);
            if (connected) {
                onConnected(context);
            }

            // Listeners read the new state from the key internet_connection_status.
            Bundle bundle = new Bundle();
            bundle.putBoolean("internet_connection_status", connected);
            Bus.sendResult(new BusEvent("INTERNET_CONNECTION_UPDATED", bundle));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onConnectivityChanged(context);
    }

    /**
     * The preference flags decide whether a pending message is sent and whether a bought track is
     * downloaded. Practices are downloaded each time the connection comes back.
     */
    private static void onConnected(Context context) {
        SystemPrefs prefs = new SystemPrefs(context.getApplicationContext());
        if (prefs.isSendPending()) {
            MessageBus.sendPendingMessage();
        }

        if (prefs.isNeedLoadBoughtTrack()) {
            MusicBus.downloadBoughtTrack();
        }
        PracticeBus.downloadPractices();
    }

}
