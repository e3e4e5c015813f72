/*
 * A horizontal list that, when a user drag comes to rest, snaps so the first visible item starts
 * flush at the start edge, moving on to the next item when less than half of the first one shows,
 * and reports the chosen position through a ScrollSyncListener. While a drag or the fling after it
 * is under way, each scrolled dx is also passed to the listener. scrollToItem places an item flush
 * at the start edge the same way.
 */
package yoga.ui.widget.create;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import yoga.config.AppSettings;
import yoga.ui.widget.PositionTracker;
import yoga.ui.widget.base.BaseRecyclerView;
import yoga.util.Logger;

public class RightPracticeRecyclerView extends BaseRecyclerView
{
    private static final String logTag = RightPracticeRecyclerView.class.getSimpleName();
    private static final boolean debugLogging = AppSettings.DEBUG;

    /**
     * True from the start of a user drag until the next snap; gates dx forwarding in onScrolled.
     */
    private boolean scrolling;
    LinearLayoutManager layoutManager;
    private ScrollSyncListener listener;
    private PositionTracker positionHelper;


    public RightPracticeRecyclerView(Context context)
    {
        super(context);
        scrolling = false;
        initialize();
    }


    public RightPracticeRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        scrolling = false;
        initialize();
    }


    public RightPracticeRecyclerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        scrolling = false;
        initialize();
    }


    private void initialize()
    {
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
        positionHelper = PositionTracker.of(this);
        addOnScrollListener(new OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);

                if (debugLogging)
                    Logger.debug(logTag, "New right recycler state " + newState);

                if (newState == SCROLL_STATE_DRAGGING)
                {
                    scrolling = true;
                    if (debugLogging)
                        Logger.debug(logTag, "Start scrolling right recycler");
                }
                else if (newState == SCROLL_STATE_IDLE)
                {
                    int firstVisiblePosition = positionHelper.findFirstVisiblePosition();
                    if (debugLogging)
                        Logger.debug(logTag, "Stop scrolling right recycler");
                    if (debugLogging)
                        Logger.debug(logTag, "First visible position " + firstVisiblePosition);

                    View child = positionHelper.findFirstVisibleView();
                    if (child != null)
                    {
                        // get first visible item
                        Rect visibleRect = new Rect(0, 0, child.getWidth(), child.getHeight());
                        int childWidth = child.getWidth();
                        // Clips the child's bounds to its visible part within this list; the
                        // resulting width is how much of the first item shows.
                        getChildVisibleRect(child, visibleRect, null);
                        if (debugLogging)
                            Logger.debug(logTag,
                                    "Visible rectangle width " + visibleRect.width() + ", child 1/2 width=" +
                                            (double) childWidth / 2);
                        // Example: with a 200 px item, 60 px showing is under 100, so the list
                        // moves on to the next item; 150 px showing brings the current one fully
                        // back.
                        if (Math.abs(visibleRect.width()) < (double) childWidth / 2)
                        {
                            if (debugLogging)
                                Logger.debug(logTag, "Scroll right to " + (firstVisiblePosition + 1));
                            // An offset of 0 puts the item's start edge on the list's start edge.
                            layoutManager.scrollToPositionWithOffset(firstVisiblePosition + 1, 0);
                            if (listener != null)
                            {
                                listener.scrollToPosition(recyclerView, firstVisiblePosition + 1);
                            }
                        }
                        else
                        {
                            if (debugLogging)
                                Logger.debug(logTag, "Scroll left to " + firstVisiblePosition);
                            layoutManager.scrollToPositionWithOffset(firstVisiblePosition, 0);
                            if (listener != null)
                            {
                                listener.scrollToPosition(recyclerView, firstVisiblePosition);
                            }
                        }
                        // Cleared only after a snap, so the snap's own scroll, reported later in
                        // onScrolled, is not forwarded; with no first visible view the flag stays
                        // set.
                        scrolling = false;
                    }
                }
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // Only scrolls that began with a user drag, including the fling that follows,
                // reach the listener.
                if (scrolling && listener != null)
                {
                    listener.scrollBy(recyclerView, dx);
                }
            }
        });
    }


    public int getFirstVisiblePosition()
    {
        if (layoutManager == null)
            return 0;

        // Returns RecyclerView.NO_POSITION when no item is visible.
        return layoutManager.findFirstVisibleItemPosition();
    }


    public void scrollToItem(int position)
    {
        layoutManager.scrollToPositionWithOffset(position, 0);
    }


    /**
     * Only one listener is kept; a later call replaces it and null stops the callbacks.
     */
    public void setListener(ScrollSyncListener listener)
    {
        this.listener = listener;
    }
}
