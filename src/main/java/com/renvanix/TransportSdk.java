/*
 * Stores global flags and the application context statically, then configures the shared HTTP
 * client and logger; call init before getContext, which returns null until then.
 */
package com.renvanix;

import android.content.Context;

import com.renvanix.http.JsonHttpClient;
import com.renvanix.util.LogHelper;

public class TransportSdk {
    private static Context appContext;
    public static boolean debugMode;
    public static boolean testMode = false;

    public static Context getContext() {
        return appContext;
    }

    public static void init(boolean debug, boolean testMode, Context context, JsonHttpClient.ServerConfig config, JsonHttpClient.TokenProvider tokenProvider, JsonHttpClient.ErrorListener listener, LogHelper.Logger logger) {
        debugMode = debug;
        TransportSdk.testMode = testMode;
        // Stores the application context, not the caller's, so a passed Activity is not kept alive
        // by the static field.
        appContext = context.getApplicationContext();
        JsonHttpClient.getInstance().init(config, tokenProvider);
        JsonHttpClient.getInstance().setListener(listener);
        LogHelper.setLogger(logger);
    }
}
