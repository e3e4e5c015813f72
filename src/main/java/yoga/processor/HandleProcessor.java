/*
 * Base for bus subscribers. It defines integer handler-type constants, gives subclasses the
 * application context, and hands runnables to Bus.executeTask together with a handler type, as
 * used in GoalProcessor's getHandlerType and annotations.
 */
package yoga.processor;

import android.content.Context;

import yoga.YogaApplication;
import yoga.androidbus.core.Bus;
import yoga.androidbus.core.Subscriber;

public class HandleProcessor implements Subscriber {
    public static final int COMMON = 0;
    public static final int DOWNLOAD = 3;
    public static final int GOAL = 7;
    public static final int LOAD = 9;
    public static final int MUSIC = 6;
    public static final int PRACTICE = 2;
    public static final int RANDOM = 8;
    public static final int REGISTER = 1;
    public static final int SHARING = 5;
    public static final int SUBSCRIPTION = 11;
    public static final int TRANSITIONS = 4;
    public static final int UPGRADE = 10;

    protected Context getApplicationContext() {
        return YogaApplication.getAppContext();
    }

    protected void execute(int i, Runnable runnable) {
        Bus.executeTask(i, runnable);
    }
}
