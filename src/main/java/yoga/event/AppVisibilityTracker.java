/*
 * Tracks whether the app is visible by counting activities that have started but not yet stopped.
 * When that count drops to zero, a task is scheduled on the main looper to run onBackground after
 * 1500 ms. If an activity starts before then, the task is cancelled, so moving between activities
 * does not flip the state. The background and foreground work is posted to the handler from
 * Bus.getHandler(0), while the background flag itself is set at once. A single instance is reached
 * through getInstance.
 */
package yoga.event;

import android.os.Handler;
import android.os.Looper;

import yoga.YogaApplication;
import yoga.config.AppSettings;
import yoga.androidbus.core.Bus;
import yoga.runtime.SessionState;
import yoga.util.Logger;
import yoga.util.bus.AccountBusEvents;
import yoga.util.bus.GoalBus;
import yoga.util.sync.SyncManager;

public class AppVisibilityTracker {
    private static final String TAG = AppVisibilityTracker.class.getSimpleName();
    private static final boolean DEBUG = AppSettings.isDebugBuild;

    /**
     * Goes up in onActivityStarted and down in onActivityStopped; zero means no activity is
     * started.
     */
    private int activeCount;
    /**
     * Starts as true so that the first onActivityStarted, seen with a count of zero, runs
     * onForeground.
     */
    private boolean background = true;

    private Handler mainHandler;
    private Handler busHandler;

    private AppVisibilityTracker() {
        busHandler = Bus.getHandler(0);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void onActivityStopped() {
        activeCount--;
        if (DEBUG)
            Logger.debug(TAG, "eventStop: countActive=" + activeCount + ", background=" + background);

        // Example: activity A stops, so the count goes from 1 to 0 and the task is scheduled.
        // Activity B starts 500 ms later and cancels it, and background stays false.
        if (activeCount == 0) {
            // Removing first leaves at most one pending background task, so repeated stops restart
            // the 1500 ms wait.
            mainHandler.removeCallbacks(delayedBackgroundTask);
            mainHandler.postDelayed(delayedBackgroundTask, 1500);
        }
    }

    public void onActivityStarted() {
        if (DEBUG)
            Logger.debug(TAG, "eventStart: countActive=" + activeCount + ", background=" + background);

        // Checked before the increment below, so this branch runs only for the first activity to
        // start after the count reached zero.
        if (activeCount == 0) {
            mainHandler.removeCallbacks(delayedBackgroundTask);
            // Stays false if the delayed task was cancelled before it ran, so a quick return does
            // not repeat the foreground work.
            if (background) {
                onForeground();
            }
        }
        // Incremented after the check so that the check above sees the count as it was before this
        // start.
        activeCount++;
    }

    public void onActivityCreated() {
    }

    public void onActivityDestroyed() {
    }

    /**
     * Called when the application goes to background:
     * notifies the application, pauses syncing and stops the player.
     */
    protected void onBackground() {
        // Set before the posted work runs, so isBackground reports the new state even before the
        // listeners have been called.
        this.background = true;
        if (DEBUG) {
            Logger.debug(TAG, "onBackground");
        }

        busHandler.post(new Runnable() {
            @Override
            public void run() {
                YogaApplication.onEnterBackground();

                YogaApplication.getUnlockManager().onAppBackground();

                SyncManager.getInstance().onAppBackground();

                SessionState.getInstance().getPlayerManager().stop();
            }
        });
    }

    /**
     * Called when the application comes to foreground:
     * requests login, resumes syncing, updates the active lesson and enables playing.
     */
    protected void onForeground() {
        // Cleared at once, so isBackground returns false while the posted foreground work is still
        // waiting to run.
        this.background = false;
        if (DEBUG) {
            Logger.debug(TAG, "onForeground");
        }
        busHandler.post(new Runnable() {
            @Override
            public void run() {
                AccountBusEvents.requestLogin();

                SyncManager.getInstance().onAppForeground();

                GoalBus.handleNextActiveLesson();

                SessionState.getInstance().getPlayerManager().enablePlaying();
            }
        });
    }

    /**
     * GCMIntentService reads this to choose between a system notification and an in-app dialog.
     */
    public boolean isBackground() {
        return background;
    }

    /**
     * Do some actions only when application going to background
     */
    private Runnable delayedBackgroundTask = new Runnable() {
        @Override
        public void run() {
            // Runs only if no activity started during the 1500 ms after the count reached zero.
            onBackground();
        }
    };

    /**
     * Holder for the singleton
     */
    private static class InstanceHolder {
        /**
         * Created when InstanceHolder is first loaded, which happens on the first getInstance
         * call.
         */
        private static AppVisibilityTracker instance = new AppVisibilityTracker();
    }

    public static AppVisibilityTracker getInstance() {
        return InstanceHolder.instance;
    }
}
