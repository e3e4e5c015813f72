package com.renvanix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Helper class for obtaining information about the device's network connectivity.
 */
public class NetworkUtils {

    /**
     * @param ctx A {@link Context} used to fetch the {@link ConnectivityManager}
     * @return activeNetworkInfo isConnected
     */
    public static boolean isNetworkAvailable(Context ctx) {
        boolean connected = false;
        if (ctx != null) {
            ConnectivityManager cm = (ConnectivityManager)
                    ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                connected = networkInfo != null && networkInfo.isConnected();
            }
        }
        return connected;
    }

}
