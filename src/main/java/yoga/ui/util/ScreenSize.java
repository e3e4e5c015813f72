/*
 * A lazy singleton that holds the display size. The nested Holder class creates the instance on
 * the first call to getInstance. The size is measured once and then kept, so it does not follow
 * later rotations or size changes. getLongerSide depends on IntentNavigator.isTablet as read at
 * each call.
 */
package yoga.ui.util;

import android.graphics.Point;

import yoga.YogaApplication;
import yoga.util.IntentNavigator;

public class ScreenSize {
    public final int height;
    public final int width;

    private ScreenSize() {
        Point size = DisplayUtils.getScreenSize(YogaApplication.getAppContext());
        height = size.y;
        width = size.x;
    }

    public static ScreenSize getInstance() {
        return Holder.INSTANCE;
    }

    public int getShorterSide() {
        if (height < width) {
            return height;
        }

        return width;
    }

    /**
     * Returns the larger dimension only on tablets; on other devices it returns the smaller one.
     * So a 1080 by 1920 phone gives 1080, and a tablet of the same size gives 1920.
     */
    public int getLongerSide() {
        if (height < width) {
            return IntentNavigator.isTablet ? width : height;
        }
        return IntentNavigator.isTablet ? height : width;
    }

    private static class Holder {
        private static ScreenSize INSTANCE = new ScreenSize();
    }
}
