/*
 * Draws, under a row of tab views, a colored indicator that follows the selected tab and slides
 * toward the next one as a scroll offset grows, plus a full-width underline. setScrollPosition
 * stores the index and offset and invalidates, and onDraw then interpolates the indicator's edges
 * and color between the two tabs. Colors come from a custom TabColorizer when one is set,
 * otherwise from a default one that cycles through a color list.
 */
package yoga.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

class SlidingTabStrip extends LinearLayout {

    private final int indicatorHeight;
    private final Paint indicatorPaint;

    private final int underlineHeight;
    private final Paint underlinePaint;

    private int selectedPosition;
    private float positionOffset;

    private final int underlineColor;
    private SlidingTabLayout.TabColorizer colorizer;
    private final DefaultTabColorizer defaultColorizer;

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // As a ViewGroup, LinearLayout skips onDraw by default; without this line the indicator
        // and underline would never be drawn.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground,
                outValue, true);
        final int themeForegroundColor = outValue.data;

        // Keeps the theme foreground's RGB with alpha 0x26, which is 38 of 255.
        this.underlineColor = withAlpha(themeForegroundColor, (byte) 0x26);

        // Default bottom sliding indicator colors.
        defaultColorizer = new DefaultTabColorizer();
        defaultColorizer.setColors(0xFF33B5E5);

        // Size
        this.underlineHeight = (int) (0.0f * density);

        // Paints
        this.underlinePaint = new Paint();
        this.underlinePaint.setColor(underlineColor);
        // 3 dp in pixels, truncated: at density 2.0 the indicator is 6 px tall.
        this.indicatorHeight = (int) (3.0f * density);
        this.indicatorPaint = new Paint();
    }

    void setCustomColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        colorizer = customTabColorizer;
        invalidate();
    }

    /**
     * Clears the custom colorizer so these colors take effect. At least one color is needed,
     * because the default colorizer takes the position modulo the array length.
     */
    void setIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        colorizer = null;
        defaultColorizer.setColors(colors);
        invalidate();
    }

    /**
     * When there are children, position must be below the child count, since onDraw reads that
     * child. An offset from 0 to 1 moves the indicator toward the next tab.
     */
    void setScrollPosition(int position, float positionOffset) {
        selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final SlidingTabLayout.TabColorizer tabColorizer = colorizer != null
                ? colorizer : defaultColorizer;

        // Thick colored underline below the current selection
        if (childCount > 0) {
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            final int color = tabColorizer.getIndicatorColor(selectedPosition);

            // Interpolates only when there is a next tab; at offset 0, or on the last tab, the
            // indicator sits exactly under the selected one.
            if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                final int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // nextColor is weighted by the offset: at offset 0.25, a red channel going
                    // from 200 to 100 becomes 100*0.25 + 200*0.75 = 175.
                    int blended = blendColors(nextColor, color,
                            positionOffset);
                    indicatorPaint.setColor(blended);
                } else {
                    indicatorPaint.setColor(color);
                }
                View nextTitle = getChildAt(selectedPosition + 1);
                // Linear interpolation of the edges, truncated to int: selected left 0, next left
                // 100 and offset 0.25 give a left edge of 25.
                left = (int) (positionOffset * nextTitle.getLeft() +
                        (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() +
                        (1.0f - positionOffset) * right);
            } else {
                indicatorPaint.setColor(color);
            }

            canvas.drawRect(left, height - indicatorHeight,
                    right, height, indicatorPaint);

        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - underlineHeight, getWidth(), height,
                underlinePaint);

    }

    /**
     * Set the alpha value of the {@code color} to be the given {@code alpha} value.
     */
    private static int withAlpha(int color, byte alpha) {
        return Color.argb((byte) alpha, Color.red(color), Color.green(color),
                Color.blue(color));
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio.
     *
     * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will
     *              give an even blend, 0.0 will return {@code color2}.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        // Color.rgb makes the result fully opaque, so any alpha in the inputs is dropped.
        return Color.rgb((int) r, (int) g, (int) b);
    }

    private static class DefaultTabColorizer implements SlidingTabLayout.TabColorizer {

        @Override
        final public int getIndicatorColor(int position) {
            // Cycles the list: with two colors, position 5 gets colors[1].
            return colors[position % colors.length];
        }

        private int[] colors;

        void setColors(int... colors) {
            this.colors = colors;
        }
    }
}
