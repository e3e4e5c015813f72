package yoga.ui.widget;

import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * PositionTracker finds the visible items of a {@link RecyclerView}.
 */
public class PositionTracker {

    final RecyclerView recyclerView;
    final RecyclerView.LayoutManager layoutManager;

    PositionTracker(RecyclerView view) {
        this.recyclerView = view;
        this.layoutManager = view.getLayoutManager();
    }

    /**
     * Rejects null at once. The layout manager is captured here, so one set on the view later is
     * not seen.
     */
    public static PositionTracker of(RecyclerView view) {
        if (view == null) throw new NullPointerException("Recycler View is null");
        return new PositionTracker(view);
    }

    /**
     * Find the position of the first item that is at least partly visible.
     *
     * @return The position of the first visible item or
     * {@link RecyclerView#NO_POSITION} if there aren't any visible items.
     */
    public int findFirstVisiblePosition() {
        // Every public finder passes completelyVisible false, so each returns the first child that
        // overlaps the range at all.
        View child = findVisibleView(0, layoutManager.getChildCount(), false, true);
        return child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
    }

    /**
     * Find the position of the last item that is at least partly visible.
     *
     * @return The position of the last visible item or
     * {@link RecyclerView#NO_POSITION} if there aren't any visible items.
     */
    public int findLastVisiblePosition() {
        View child = findVisibleView(layoutManager.getChildCount() - 1, -1, false, true);
        return child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
    }

    /**
     * Find the first item that is at least partly visible.
     *
     * @return The first visible item view or null if there aren't any visible items.
     */
    public View findFirstVisibleView() {
        return findVisibleView(0, layoutManager.getChildCount(), false, true);
    }

    /**
     * Find the last item that is at least partly visible.
     *
     * @return The last visible item view or null if there aren't any visible items.
     */
    public View findLastVisibleView() {
        return findVisibleView(layoutManager.getChildCount() - 1, -1, false, true);
    }

    /**
     * Walks the children from fromIndex towards toIndex and returns the first one inside the
     * visible area; when only complete visibility counts, a partly visible child may be
     * returned as fallback.
     */
    View findVisibleView(int fromIndex, int toIndex, boolean completelyVisible,
                                boolean acceptPartiallyVisible) {
        final OrientationHelper helper;
        if (layoutManager.canScrollVertically()) {
            helper = OrientationHelper.createVerticalHelper(layoutManager);
        } else {
            helper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        final int start = helper.getStartAfterPadding();
        final int end = helper.getEndAfterPadding();
        // toIndex is exclusive, and the step follows the index order. 0 up to n walks forward; n -
        // 1 down to -1 walks backward.
        final int next = toIndex > fromIndex ? 1 : -1;

        View partiallyVisible = null;
        for (int i = fromIndex; i != toIndex; i += next) {
            final View child = layoutManager.getChildAt(i);
            final int childStart = helper.getDecoratedStart(child);
            final int childEnd = helper.getDecoratedEnd(child);
            // Both comparisons are strict, so a child that only touches an edge does not count.
            // With start 0 and end 100, a child at 100..150 is skipped and one at 90..150 is
            // visible.
            if (childStart < end && childEnd > start) {
                if (completelyVisible) {
                    if (childStart >= start && childEnd <= end) {
                        return child;
                    } else if (acceptPartiallyVisible && partiallyVisible == null) {
                        partiallyVisible = child;
                    }
                } else {
                    return child;
                }
            }
        }
        // Null when nothing overlaps the range, including when there are no children.
        return partiallyVisible;
    }
}
