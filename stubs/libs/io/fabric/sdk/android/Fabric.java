/*
 * Stand-in for Fabric's io.fabric.sdk.android.Fabric (served by no registry here). with() keeps the
 * kits it is given; nothing is sent to any Fabric, Twitter or Crashlytics service.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private final Context context;
    private final Kit[] kits;

    private Fabric(Context context, Kit[] kits) {
        this.context = context;
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        // A new instance on each call and no kit is initialized, unlike the library.
        return new Fabric(context.getApplicationContext(), kits);
    }
}
