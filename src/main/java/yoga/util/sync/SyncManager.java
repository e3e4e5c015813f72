/*
 * A single, eagerly built instance passes the app's background and foreground changes on to
 * TaskScheduler and PoseBus.
 */
package yoga.util.sync;

import yoga.util.TaskScheduler;
import yoga.util.bus.PoseBus;

/**
 * Pauses the scheduled background sends and uploads while the app is in background and resumes
 * them when it comes back; then the loads that failed (the session store's invalid ids) and the
 * likes that wait to be sent are tried again.
 */
public class SyncManager {

    private static final SyncManager instance = new SyncManager();

    public static SyncManager getInstance() {
        return instance;
    }

    public void onAppBackground() {
        TaskScheduler.stop();
    }

    public void onAppForeground() {
        // The scheduler is started again before the PoseBus reloads are requested, and the reloads
        // run in the order listed.
        TaskScheduler.start();
        PoseBus.reloadInvalidLevels();
        PoseBus.reloadInvalidTypes();
        PoseBus.reloadInvalidPoses();
        PoseBus.reloadInvalidPractices();
        PoseBus.reloadLikeDislikePosts();
    }
}
