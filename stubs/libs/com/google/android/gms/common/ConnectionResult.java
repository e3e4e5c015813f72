/*
 * Stand-in for Google Play Services' com.google.android.gms.common.ConnectionResult (served by no
 * registry here): the status codes GooglePlayServicesUtil answers with.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
