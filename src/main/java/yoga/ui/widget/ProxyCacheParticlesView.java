/*
 * Draws red vertical bars on a track that splits the content width into length equal slots, one
 * bar for each cell index in the cells list.
 */
package yoga.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ProxyCacheParticlesView extends View {
    private List<Integer> cells = new ArrayList<>();
    private Paint paint = new Paint();
    private int length = 100;

    public ProxyCacheParticlesView(Context context) {
        super(context);
    }

    public ProxyCacheParticlesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProxyCacheParticlesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();
        int viewWidth = getWidth() - left - right;
        int viewHeight = getHeight() - top - bottom;

        if (length > 0) {
            // With 300 px of width and length 100 each slot is 3 px, so cell 5 covers x from 15 to
            // 18; a length of zero or less draws nothing.
            float cellLength = ((float) viewWidth) / ((float) length);
            paint.setColor(Color.RED);
            for (Integer cell : cells) {
                canvas.drawRect(cell * cellLength, 0, (cell + 1) * cellLength, viewHeight, paint);
            }
        }
    }

    /**
     * Neither setter calls invalidate, so new values appear only at the next redraw.
     */
    public void setLength(int length) {
        this.length = length;
    }

    public void setCells(List<Integer> cells) {
        // Keeps the caller's list rather than a copy, so clearCells also empties that list.
        this.cells = cells;
    }

    public void clearCells() {
        cells.clear();
        invalidate();
    }
}
