package yoga.util.sync;

import yoga.util.TaskScheduler;

/**
 * Pauses the scheduled background sends and uploads while the app is in background and resumes
 * them when it comes back.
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
        TaskScheduler.start();
    }
}
