/*
 * Converts density-independent pixels to pixels and reads the default display size, choosing the
 * display API by platform version.
 */
package yoga.ui.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

public class DisplayUtils {
    public static int dpToPx(Context context, float dp) {
        // The cast truncates toward zero, so 20dp at density 2.625 gives 52.5 and returns 52.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // Display.getSize exists only from HONEYCOMB_MR2 onward, so earlier versions read width
        // and height separately.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            size.x = wm.getDefaultDisplay().getWidth();
            size.y = wm.getDefaultDisplay().getHeight();
        } else {
            wm.getDefaultDisplay().getSize(size);
        }
        return size;
    }
}
