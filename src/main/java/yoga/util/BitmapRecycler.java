/*
 * Frees a bitmap's pixel memory through recycle() and ignores null; a recycled bitmap must not be
 * drawn or read again.
 */
package yoga.util;

import android.graphics.Bitmap;

import yoga.config.AppSettings;

public class BitmapRecycler {
    private static final String tag = BitmapRecycler.class.getSimpleName();
    private static final boolean debug = AppSettings.isDebugBuild;

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

}
