/*
 * Horizontal list that, when a user scroll comes to rest, snaps so an item boundary lines up with
 * a configurable pixel offset, then tells a sync listener which position it snapped to. Each
 * constructor calls setupLayout, which creates the horizontal layout manager, reads the fixed item
 * width and attaches the scroll listener that does the snapping. The offset from setOffset and the
 * listener from setListener are read on every idle state. scrollToItem uses the same offset for
 * programmatic jumps, which do not notify the listener.
 */
package yoga.ui.widget.player;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.marqode.yogaplus.R;

import yoga.config.AppSettings;
import yoga.ui.widget.PositionTracker;
import yoga.ui.widget.create.ScrollSyncListener;
import yoga.util.Logger;

public class PlayerRecyclerView extends RecyclerView {
    private static final String TAG = PlayerRecyclerView.class.getSimpleName();
    private static final boolean DEBUG = AppSettings.DEBUG;

    /**
     * Kept as a field so the snapping code and scrollToItem can call scrollToPositionWithOffset on
     * it directly.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Pixel inset from the start edge, applied to every snapped or requested position; zero until
     * setOffset is called.
     */
    private int offset;
    /**
     * Width in pixels of one item, read once from a dimension resource; the snapping math divides
     * scrolled distances by it.
     */
    private int itemWidth;
    /**
     * Receives the snapped position after every settled scroll so another list can follow.
     */
    private ScrollSyncListener poseList;

    private PositionTracker positionTracker;

    public PlayerRecyclerView(Context context) {
        super(context);
        setupLayout();
    }

    public PlayerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayout();
    }

    public PlayerRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupLayout();
    }

    private void setupLayout() {
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        itemWidth = (int) getResources().getDimension(R.dimen.practice_pose_layout_width);
        setLayoutManager(layoutManager);
        positionTracker = PositionTracker.of(this);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (DEBUG) Logger.debug(TAG, "New practice recycler state " + newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (DEBUG) Logger.debug(TAG, "Start scrolling practice recycler");
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The position is corrected only once scrolling has fully stopped; the start
                    // of a drag is just logged.
                    int firstVisiblePosition = positionTracker.findFirstVisiblePosition();
                    if (DEBUG) Logger.debug(TAG, "Stop scrolling practice recycler");
                    // Position 0 is handled on its own because the header's width differs from
                    // itemWidth, so the item count comes from how far the header has scrolled off.
                    if (firstVisiblePosition == 0) {
                        if (DEBUG) Logger.debug(TAG, "First visible position is header");
                        View header = positionTracker.findFirstVisibleView();
                        if (header != null) {
                            Rect rect = new Rect(0, 0, header.getWidth(), header.getHeight());
                            getChildVisibleRect(header, rect, null);
                            // The header width minus the width of its visible rect is the part
                            // scrolled past the left edge, despite the variable name.
                            final int visibleWidth = (header.getWidth() - Math.abs(rect.width()));
                            // Example with itemWidth 100: 230 px hidden gives position 3 and
                            // remainder 30, under 50.0, so it snaps to 3; 250 px hidden gives
                            // remainder 50, not under 50.0, so it snaps to 4.
                            int position = visibleWidth / itemWidth + 1;
                            if (visibleWidth % itemWidth < itemWidth / 2.0) {
                                if (DEBUG) Logger.debug(TAG, "Scroll left to " + position);
                                layoutManager.scrollToPositionWithOffset(position, offset);
                                poseList.scrollToPosition(null, position);
                            } else {
                                if (DEBUG) Logger.debug(TAG, "Scroll right to " + position + "1");
                                layoutManager.scrollToPositionWithOffset(position + 1, offset);
                                poseList.scrollToPosition(null, position + 1);
                            }
                        }
                    } else {
                        if (DEBUG) Logger.debug(TAG, "First visible position is " + firstVisiblePosition);
                        View firstView = positionTracker.findFirstVisibleView();
                        if (firstView != null) {
                            Rect rect = new Rect(0, 0, firstView.getWidth(), firstView.getHeight());
                            getChildVisibleRect(firstView, rect, null);
                            final int visibleWidth = (firstView.getWidth() - Math.abs(rect.width()));
                            // Example with itemWidth 100 and offset 20: first visible 5 with 60 px
                            // hidden gives (20+60)/100 = 0, so next is 5; remainder 80 is at least
                            // half an item, so it snaps to 6.
                            int nextVisiblePosition = firstVisiblePosition + (offset + visibleWidth) / itemWidth;
                            if ((visibleWidth + offset) % itemWidth < itemWidth / 2.0) {
                                if (DEBUG) Logger.debug(TAG, "Scroll left to " + nextVisiblePosition);
                                layoutManager.scrollToPositionWithOffset(nextVisiblePosition, offset);
                                poseList.scrollToPosition(null, nextVisiblePosition);
                            } else {
                                if (DEBUG) Logger.debug(TAG, "Scroll right to " + nextVisiblePosition);
                                layoutManager.scrollToPositionWithOffset(nextVisiblePosition + 1, offset);
                                poseList.scrollToPosition(null, nextVisiblePosition + 1);
                            }
                        }
                    }

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Jumps without animation and without notifying the listener, placing the item offset pixels
     * from the start edge.
     */
    public void scrollToItem(int index) {
        if (DEBUG) Logger.debug(TAG, "Scroll tp position " + index + ", width offset " + offset);
        layoutManager.scrollToPositionWithOffset(index, offset);
    }

    /**
     * Takes effect on the next snap or scrollToItem call; the current scroll position is not
     * adjusted.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setListener(ScrollSyncListener listener) {
        poseList = listener;
    }
}
