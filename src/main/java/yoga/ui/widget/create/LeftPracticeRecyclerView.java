/*
 * A horizontal list laid out from its end that, when a user drag comes to rest, snaps so the last
 * visible item is either shown whole or replaced by its predecessor, and reports the chosen
 * position through a ScrollSyncListener. While a drag or the fling after it is under way, every
 * scrolled dx is also passed to the listener. Snapped and requested positions are placed relative
 * to the end edge using the caller-set offset minus an item width, with lastChildWidth remembering
 * a width for scrollToItem.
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

public class LeftPracticeRecyclerView extends BaseRecyclerView
{
    private static final String logTag = LeftPracticeRecyclerView.class.getSimpleName();
    private static final boolean debugLogging = AppSettings.DEBUG;

    private LinearLayoutManager layoutManager;
    private PositionTracker positionHelper;
    /**
     * True from the start of a user drag until the next snap; gates dx forwarding in onScrolled.
     */
    private boolean scrolling;
    /**
     * Reference distance set by the caller; each placement uses offset minus an item width, and it
     * is zero until setOffset is called.
     */
    private int offset;
    private int lastChildWidth;
    private ScrollSyncListener listener;


    public LeftPracticeRecyclerView(Context context)
    {
        super(context);
        scrolling = false;
        initialize();
    }


    public LeftPracticeRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        scrolling = false;
        initialize();
    }


    public LeftPracticeRecyclerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        scrolling = false;
        initialize();
    }


    private void initialize()
    {
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Stacking from the end makes scrollToPositionWithOffset measure its offset from the end
        // edge of the list rather than the start.
        layoutManager.setStackFromEnd(true);
        setLayoutManager(layoutManager);
        positionHelper = PositionTracker.of(this);
        addOnScrollListener(new OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);

                if (debugLogging)
                    Logger.debug(logTag, "New left recycler state " + newState);

                if (newState == SCROLL_STATE_DRAGGING)
                {
                    scrolling = true;
                    if (debugLogging)
                        Logger.debug(logTag, "Start scrolling left recycler");
                }
                else if (newState == SCROLL_STATE_IDLE)
                {
                    int lastVisiblePosition = positionHelper.findLastVisiblePosition();
                    if (debugLogging)
                        Logger.debug(logTag, "Stop scrolling left recycler");
                    if (debugLogging)
                        Logger.debug(logTag, "Last visible position " + lastVisiblePosition);

                    View child = positionHelper.findLastVisibleView();
                    if (child != null)
                    {
                        // get last visible item
                        Rect visibleRect = new Rect(0, 0, child.getWidth(), child.getHeight());
                        int childWidth = child.getWidth();

                        // The width is only taken when none is stored yet or when it equals
                        // offset; otherwise the earlier value is kept. The snap below uses the
                        // freshly measured childWidth either way.
                        if (lastChildWidth == 0 || lastChildWidth == offset)
                        {
                            lastChildWidth = childWidth;
                        }

                        // Clips the child's local bounds to the part visible inside this list, so
                        // the width is how much of the item shows.
                        getChildVisibleRect(child, visibleRect, null);
                        if (debugLogging)
                            Logger.debug(logTag,
                                    "Visible rectangle width " + visibleRect.width() + ", child 1/2 width=" +
                                            (double) childWidth / 2);
                        // Example: with a 200 px item, 80 px showing is under 100, so the list
                        // moves back to the previous item; 120 px showing keeps the current one.
                        if (Math.abs(visibleRect.width()) < (double) childWidth / 2)
                        {
                            if (debugLogging)
                                Logger.debug(logTag, "Scroll left to " + (lastVisiblePosition - 1));
                            // Example: offset 300 and width 200 give 100, so the item's end edge
                            // lands 100 px inside the list's end edge.
                            layoutManager.scrollToPositionWithOffset(lastVisiblePosition - 1, offset - childWidth);
                            if (listener != null)
                            {
                                listener.scrollToPosition(recyclerView, lastVisiblePosition - 1);
                            }
                        }
                        else
                        {
                            if (debugLogging)
                                Logger.debug(logTag, "Scroll right to " + lastVisiblePosition);
                            layoutManager.scrollToPositionWithOffset(lastVisiblePosition, offset - childWidth);
                            if (listener != null)
                            {
                                listener.scrollToPosition(recyclerView, lastVisiblePosition);
                            }
                        }

                        // Cleared only once a snap was made, so the snap's own scroll, reported
                        // later in onScrolled, is not forwarded; if no last visible view exists,
                        // the flag stays set.
                        scrolling = false;
                    }
                }
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // Only scrolls that began with a user drag are forwarded; programmatic scrolls,
                // including the snap, are not.
                if (scrolling && listener != null)
                {
                    listener.scrollBy(recyclerView, dx);
                }
            }
        });
    }


    /**
     * Places position using the stored lastChildWidth; with measureLastItem true, that width is
     * first refreshed from the current last visible view, and left unchanged if there is none.
     */
    public void scrollToItem(int position, boolean measureLastItem)
    {
        int lastVisiblePosition = positionHelper.findLastVisiblePosition();
        if (measureLastItem)
        {
            View child = positionHelper.findLastVisibleView();
            if (child != null)
            {
                Rect visibleRect = new Rect(0, 0, child.getWidth(), child.getHeight());
                lastChildWidth = child.getWidth();
            }
        }

        if (debugLogging)
            Logger.debug(logTag, "lastVisiblePosition " + lastVisiblePosition + ", width last visible item=" +
                    lastChildWidth + ", offset " + offset);

        layoutManager.scrollToPositionWithOffset(position, offset - lastChildWidth);
    }


    public int getLastVisiblePosition()
    {
        if (layoutManager == null)
            return 0;

        // Returns RecyclerView.NO_POSITION when no item is visible.
        return layoutManager.findLastVisibleItemPosition();
    }


    public void setListener(ScrollSyncListener listener)
    {
        this.listener = listener;
    }


    public void setOffset(int offset)
    {
        this.offset = offset;
    }
}
