/*
 * Each call walks every level in the database and sets the bought flag for the levels whose
 * unlocker is installed. Flags are only ever set to true here, so removing an unlocker later does
 * not clear a flag already written.
 */
package yoga.event;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.prefs.BillingPrefs;
import yoga.YogaApplication;
import yoga.data.database.query.LevelDao;
import yoga.data.model.pose.mapping.data.LevelEntity;

/**
 * The level unlocks that come from outside the app: the unlocker packages PackageAddedReceiver
 * watches, bought in the store. An installed "level<N>" package opens the level of external id N,
 * "alllevels" every level; an opened level's product is recorded as bought, where the level locks
 * read it. There is no unlock state to keep on background.
 */
public class UnlockManager {
    private static final String PACKAGE_PREFIX = "com.example.unlocker.";

    public void checkUnlockedLevels() {
        boolean all = isInstalled("alllevels");
        for (LevelEntity level : new LevelDao().queryAll()) {
            // e.g. a level with external id 3 and a product id is marked bought when the unlocker
            // named level3 or alllevels is installed; a level with no product id is never marked.
            if (!TextUtils.isEmpty(level.getIapId()) && (all || isInstalled("level" + level.getExternalId()))) {
                BillingPrefs.getInstance().setBought(level.getIapId(), true);
            }
        }
    }

    private static boolean isInstalled(String unlocker) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // the catch turns that into false; every call is a separate lookup.
            YogaApplication.getContext().getPackageManager().getPackageInfo(PACKAGE_PREFIX + unlocker, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void onAppBackground() {
    }
}
