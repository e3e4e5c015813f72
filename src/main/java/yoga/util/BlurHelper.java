/*
 * Produces a blurred copy of a bitmap by shrinking it and running the RenderScript intrinsic blur
 * on the smaller image. The result keeps the reduced size, so callers must scale it when drawing.
 */
package yoga.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurHelper {

    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        // Scaling to 40% comes first, so a 1000x500 input is blurred at 400x200 and returned at
        // that size.
        int scale = 40;
        int scaleWidth = Math.round(bitmap.getWidth() * (scale / 100f));
        int scaleHeight = Math.round(bitmap.getHeight() * (scale / 100f));

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaleWidth, scaleHeight, false);
        Bitmap outputBitmap = Bitmap.createBitmap(scaledBitmap);

        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        Allocation tmpIn = Allocation.createFromBitmap(rs, scaledBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);

        float radius = 15f;
        // The intrinsic accepts radii up to 25, and this one gets 7.5. Every RenderScript object
        // is destroyed after the copy out, so each call builds a fresh context.
        intrinsicBlur.setRadius(radius / 2);

        intrinsicBlur.setInput(tmpIn);
        intrinsicBlur.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);

        tmpIn.destroy();
        tmpOut.destroy();
        intrinsicBlur.destroy();
        rs.destroy();

        return outputBitmap;
    }

}
