/*
 * A LinearLayoutManager that can wrap its content. When the width or height spec is not exact,
 * onMeasure measures items one by one through the recycler, sums their sizes along the orientation
 * and sets the measured size from that sum plus padding. childSize holds the last measured child
 * size: cacheDefaultSize seeds it, setOrientation clears it, and it is reused for positions that
 * are not measured. When the sum reaches the available size, or both specs are exact, measuring
 * falls back to the superclass.
 */
package yoga.ui.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    /**
     * When false, canScrollVertically() reports false whatever the superclass returns.
     */
    private boolean scrollable = true;
    /**
     * When true, onMeasure measures no children and counts every position at the cached childSize.
     */
    private boolean fixedSize;
    //cache
    private final int[] childSize = new int[2];
    //default child size used before any child is measured
    private int defaultSize = 100;

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Helper to build unspecified measure specs
     */
    public static int unspecifiedMeasureSpec() {
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);

        // Only an EXACTLY spec counts as a known size; AT_MOST and UNSPECIFIED both trigger
        // measuring.
        final boolean hasWidthSize = widthMode == View.MeasureSpec.EXACTLY;
        final boolean hasHeightSize = heightMode == View.MeasureSpec.EXACTLY;
        // Passed as the spec on the scrolling axis, so each child reports its natural size there.
        final int widthSizeUnspecified = unspecifiedMeasureSpec();

        //only measure children when a dimension is not exact
        if (!hasWidthSize || !hasHeightSize) {
            // The orientation decides which axis is summed: heights for vertical lists, widths for
            // horizontal ones.
            boolean isVertical = getOrientation() == LinearLayoutManager.VERTICAL;

            //fill the cache with a default child size
            cacheDefaultSize(widthSize, heightSize, isVertical);

            int usedLayoutSize = 0;
            int layoutSize = 0;

            // Clears the recycler's scrap and cached views before views are pulled for
            // measurement.
            recycler.clear();
            // count is the state's item count, while the loop runs up to the adapter count.
            // Positions at or past count are not measured, since skipChild does nothing, but they
            // still add the cached size.
            final int count = state.getItemCount();

            for (int i = 0, size = getItemCount(); i < size; i++) {
                //if need wrap height
                if (isVertical) {
                    if (!fixedSize) {
                        if (i < count) {
                            measureChild(recycler, i, widthSpec, widthSizeUnspecified, childSize);
                        } else {
                            skipChild(i);
                        }
                    }
                    // Sizes add up along the main axis, while the cross-axis size comes from the
                    // first item only. For example, with a vertical list, AT_MOST 120 and heights
                    // 40 and 60, the sum is 100, so the height becomes padding plus 100. With a
                    // third item of 50, the sum reaches 150 and the loop stops.
                    usedLayoutSize += childSize[1];
                    if (i == 0) {
                        layoutSize = childSize[0];
                    }
                    //stop once the available size is filled
                    if (heightMode != View.MeasureSpec.UNSPECIFIED && usedLayoutSize >= heightSize) {
                        break;
                    }
                } else {
                    if (!fixedSize) {
                        if (i < count) {
                            measureChild(recycler, i, widthSizeUnspecified, heightSpec, childSize);
                        } else {
                            skipChild(i);
                        }
                    }
                    usedLayoutSize += childSize[0];
                    if (i == 0) {
                        layoutSize = childSize[1];
                    }
                    if (widthMode != View.MeasureSpec.UNSPECIFIED && usedLayoutSize >= widthSize) {
                        break;
                    }
                }
            }

            // Sets the wrapped size only when the items fit, meaning the space is unlimited or the
            // sum is below the available size. An exact dimension keeps its spec size, and the
            // other gets padding plus the summed or first-item size. If the items overflow,
            // measuring falls through to super.onMeasure.
            if ((isVertical && (heightMode == View.MeasureSpec.UNSPECIFIED || usedLayoutSize < heightSize))
                    || (!isVertical && (widthMode == View.MeasureSpec.UNSPECIFIED || usedLayoutSize < widthSize))) {
                setMeasuredDimension(hasWidthSize ? widthSize : getPaddingLeft() + getPaddingRight() + (isVertical ? layoutSize : usedLayoutSize),
                        hasHeightSize ? heightSize : getPaddingTop() + getPaddingBottom() + (isVertical ? usedLayoutSize : layoutSize));
                return;
            }
        }

        // Reached when both specs are exact or the items fill the available space.
        super.onMeasure(recycler, state, widthSpec, heightSpec);
    }

    private void skipChild(int i) {
    }

    /**
     * Seeds the cache only when it is empty, which is on the first measure or after setOrientation
     * clears it. Vertical lists assume the full width and defaultSize height, and horizontal lists
     * assume defaultSize width and the full height. For example, a vertical list with width 720
     * starts at 720 by 100.
     */
    private void cacheDefaultSize(int widthSize, int heightSize, boolean isVertical) {
        if (childSize[0] == 0 && childSize[1] == 0) {
            if (isVertical) {
                childSize[0] = widthSize;
                childSize[1] = defaultSize;
            } else {
                childSize[0] = defaultSize;
                childSize[1] = heightSize;
            }
        }
    }

    /**
     * Resets the cached child size when the orientation changes
     */
    @Override
    public void setOrientation(int orientation) {
        // childSize is checked for null because the superclass constructor may call setOrientation
        // before this class's field initialisers run.
        if (childSize != null && getOrientation() != orientation) {
            childSize[0] = 0;
            childSize[1] = 0;
        }

        super.setOrientation(orientation);
    }

    /**
     * Measures the child at the given position and stores its size including margins in sizeCache.
     */
    private void measureChild(RecyclerView.Recycler recycler, int indexToLayout, int widthSpec, int heightSpec, int[] sizeCache) {
        // Borrows the view for this position from the recycler and hands it back at the end, so
        // measuring adds no attached children.
        final View child = recycler.getViewForPosition(indexToLayout);
        final RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) child.getLayoutParams();

        final int hPadding = getPaddingLeft() + getPaddingRight();
        final int vPadding = getPaddingTop() + getPaddingBottom();
        final int hMargin = p.leftMargin + p.rightMargin;
        final int vMargin = p.topMargin + p.bottomMargin;
        final int hDecoration = getRightDecorationWidth(child) + getLeftDecorationWidth(child);
        final int vDecoration = getTopDecorationHeight(child) + getBottomDecorationHeight(child);

        // Padding, margins and item decorations are all subtracted from the parent spec.
        // getChildMeasureSpec's canScroll argument changes the spec built for wrap-content
        // children along that axis, which is how canScrollVertically affects child heights.
        final int hPaddingSpec = hPadding + hMargin + hDecoration;
        final int vPaddingSpec = vPadding + vMargin + vDecoration;

        //get child max available width spec
        final int wSpec = getChildMeasureSpec(widthSpec, hPaddingSpec, p.width, canScrollHorizontally());
        //get child height spec
        final int hSpec = getChildMeasureSpec(heightSpec, vPaddingSpec, p.height, canScrollVertically());

        //measure final spec
        child.measure(wSpec, hSpec);

        //expect that child view will return exact size if has exact layout params in spec.
        sizeCache[0] = getDecoratedMeasuredWidth(child) + p.leftMargin + p.rightMargin;
        // The stored sizes include margins and decorations, so the sums in onMeasure cover the
        // full space each item takes.
        sizeCache[1] = getDecoratedMeasuredHeight(child) + p.bottomMargin + p.topMargin;

        recycler.recycleView(child);
    }

    @Override
    public boolean canScrollVertically() {
        // Scrolls vertically only if scrollable is true and the superclass also allows it.
        return scrollable && super.canScrollVertically();
    }
}
