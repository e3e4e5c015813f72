/*
 * Sizes a view as percentages of the measured screen, applies RelativeLayout rules to it and
 * replaces its existing layout params. The rules take effect only if the view's parent is a
 * RelativeLayout.
 */
package yoga.ui.util;

import android.view.View;
import android.widget.RelativeLayout;

public class LayoutUtils {
    public static void applyPercentLayout(View target, int heightPercentage, int widthPercentage, LayoutRule[] rules) {
        // Despite the names, height and width are used as ScreenSize measured them, without
        // comparing them. Multiplying before dividing keeps precision: a 1080px height at 50%
        // gives 540, with any remainder truncated.
        int shorterSize = ScreenSize.getInstance().height;
        int longerSize = ScreenSize.getInstance().width;
        int newHeight = shorterSize * heightPercentage / 100;
        int newWidth = longerSize * widthPercentage / 100;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(newWidth, newHeight);
        // Rules are added in array order; a null array throws NullPointerException.
        for (LayoutRule rule : rules) {
            params.addRule(rule.verb, rule.anchor);
        }
        target.setLayoutParams(params);
    }

    public static void applyLongSideLayout(View target, int heightPercentage, int widthPercentage, LayoutRule[] rules) {
        // Both dimensions scale from getLongerSide. For example, a value of 1920 with 25% height
        // and 50% width gives a view 960px wide and 480px high.
        int longerSize = ScreenSize.getInstance().getLongerSide();
        int newHeight = longerSize * heightPercentage / 100;
        int newWidth = longerSize * widthPercentage / 100;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(newWidth, newHeight);
        for (LayoutRule rule : rules) {
            params.addRule(rule.verb, rule.anchor);
        }
        target.setLayoutParams(params);
    }
}
