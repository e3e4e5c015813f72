/*
 * Stand-in for the Crashlytics kit, com.crashlytics.android.Crashlytics (served by no registry
 * here). The app only hands it to Fabric.with; no crash is reported anywhere.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Empty here, while the real kit also offers crash-reporting calls such as logException and log.
 */
public class Crashlytics extends Kit {
}
