/*
 * Keeps a process-wide list of weak references to activities in the order they were added, so the
 * last entry counts as the top one. addActivity and removeActivity change the list while holding a
 * private lock. removeActivity also drops entries whose activity has already been garbage
 * collected. The list is created by the first addActivity; before that, the count is 0,
 * getTopActivity returns null and getActivities returns null.
 */
package yoga.ui;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

import yoga.config.AppSettings;
import yoga.util.Logger;

public class ActivityStack {
    private static ActivityStack instance = new ActivityStack();
    private final Object lock = new Object();

    /**
     * Weak references let activities be collected even if removeActivity is never called for them.
     * Such cleared entries still count in getActivityCount until a later removeActivity pass
     * prunes them.
     */
    private static LinkedList<WeakReference<Activity>> activities;

    public static ActivityStack getInstance() {
        return instance;
    }

    private ActivityStack() {
    }

    public void addActivity(Activity activity) {
        synchronized (lock) {
            if (activities == null) {
                activities = new LinkedList<>();
            }

            activities.add(new WeakReference<Activity>(activity));

            if (AppSettings.DEBUG) {
                Logger.debug("ActivityManager", "Added activity:" + activity.getClass().getSimpleName());
            }

            if (AppSettings.DEBUG) {
                Logger.debug("ActivityManager", "weakActivityList.size():" + activities.size());
            }
        }
    }

    /**
     * Walks the whole list instead of stopping at the first match, so it removes every reference
     * equal to the activity as well as every cleared reference. A null activity only prunes the
     * cleared references.
     */
    public void removeActivity(Activity activity) {
        synchronized (lock) {
            if (activities != null && !activities.isEmpty()) {
                Iterator<WeakReference<Activity>> iterator = activities.listIterator();

                while (iterator.hasNext()) {
                    WeakReference<Activity> weakRef = iterator.next();
                    Activity current = weakRef.get();

                    if (current == null) {
                        // remove broken reference
                        iterator.remove();
                    } else if (activity != null && activity.equals(current)) {
                        // remove requested
                        if (AppSettings.DEBUG) {

                            Logger.debug("ActivityManager", "Remove:" + activity.getClass().getSimpleName());
                        }

                        iterator.remove();

                        if (AppSettings.DEBUG) {
                            Logger.debug("ActivityManager", "weakActivityList.size:" + activities.size());
                        }
                    }
                }
            }
        }
    }

    public int getActivityCount() {
        return (activities == null) ? 0 : activities.size();
    }

    /**
     * Returns the activity of the most recently added entry. The result is null if that activity
     * has been collected, even when earlier entries are still live.
     */
    public Activity getTopActivity() {
        if (activities == null || activities.size() == 0) {
            return null;
        }

        WeakReference<Activity> weakRef = activities.get(activities.size() - 1);
        return weakRef.get();
    }

    /**
     * Returns the live list field itself, so any change a caller makes to it changes the stack.
     */
    public LinkedList<WeakReference<Activity>> getActivities() {
        return activities;
    }
}
