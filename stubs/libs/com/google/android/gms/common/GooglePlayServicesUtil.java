/*
 * Stand-in for Google Play Services' com.google.android.gms.common.GooglePlayServicesUtil (served
 * by no registry here). Play Services are a device service that is not here, so the answer is
 * always that they are missing.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SERVICE_MISSING and the context is ignored, while the library checks the device.
        return ConnectionResult.SERVICE_MISSING;
    }

    /** A missing service is one the user could install, so it counts as recoverable. */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING;
    }
}
