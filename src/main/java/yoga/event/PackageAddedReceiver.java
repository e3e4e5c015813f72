/*
 * Reacts to package-install broadcasts. When the new package name matches one of five listed
 * names, it has the unlock manager recheck the unlocked levels and then tells the application that
 * the unlock state changed.
 */
package yoga.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import yoga.YogaApplication;
import yoga.config.AppSettings;
import yoga.util.Logger;

public class PackageAddedReceiver extends BroadcastReceiver {
    private static final String TAG = PackageAddedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppSettings.isDebugBuild)
            Logger.debug(TAG, "onReceive action=" + intent.getAction());

        // Other actions are only logged.
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            if (AppSettings.isDebugBuild)
                Logger.debug(TAG, "onReceive package=" + intent.getData().getSchemeSpecificPart());

            // For a package: data URI, the scheme-specific part is the installed package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            if (!TextUtils.isEmpty(packageName) &&
                    (packageName.equals("com.example.unlocker.level2")
                            || packageName.equals("com.example.unlocker.level3")
                            || packageName.equals("com.example.unlocker.level4")
                            || packageName.equals("com.example.unlocker.level5")
                            || packageName.equals("com.example.unlocker.alllevels"))) {
                // If the unlock manager is null, the broadcast is ignored.
                if (YogaApplication.getUnlockManager() != null) {
                    YogaApplication.getUnlockManager().checkUnlockedLevels();
                    // Called after checkUnlockedLevels, so anything reacting to this sees the
                    // rechecked levels.
                    YogaApplication.onUnlockStateChanged();
                }
            }
        }
    }
}
