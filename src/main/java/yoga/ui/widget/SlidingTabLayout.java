/*
 * Shows a horizontally scrolling row of tabs kept in step with a ViewPager. setViewPager builds
 * one tab per page from the pager's adapter, which must be a TabIconAdapter. PageChangeListener
 * moves the SlidingTabStrip indicator and scrolls the row as the pager moves, and passes each
 * event on to an optional external listener. Clicking a tab sets the pager's page.
 * setCustomTabView and setDistributeEvenly are read only while the tabs are built, so they must be
 * called before setViewPager.
 */
package yoga.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.marqode.yogaplus.R;

import yoga.ui.adapter.TabIconAdapter;

public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {

        int getIndicatorColor(int position);

    }

    /**
     * titleId and iconId are view ids inside the custom tab layout. A tabViewResource of 0 selects
     * the default text tab.
     */
    private int titleId;
    private int iconId;
    private boolean distributeEvenly;
    private int tabViewResource;

    private int unselectedTextColor;
    private int selectedTextColor;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    private final SlidingTabStrip tabStrip;

    /**
     * 24dp converted to pixels; for example, density 2 gives 48px left visible before the selected
     * tab.
     */
    private int scrollOffset;

    /**
     * Read by position while the tabs are built; a position with no entry keeps its default
     * description.
     */
    private SparseArray<String> tabContentDescriptions = new SparseArray<>();

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to the full width when the tabs are narrower, which the weights
        // used by distributeEvenly rely on.
        setFillViewport(true);
        scrollOffset = (int) (24 * getResources().getDisplayMetrics().density);
        selectedTextColor = getResources().getColor(R.color.text_dark_gray);
        unselectedTextColor = getResources().getColor(R.color.text_very_light_gray_2);

        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomColorizer(tabColorizer);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setIndicatorColors(colors);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageListener) {
        this.pageChangeListener = pageListener;
    }

    public void setCustomTabView(int tabResId, int tabIconId, int tabTitleId) {
        tabViewResource = tabResId;
        iconId = tabIconId;
        titleId = tabTitleId;
    }

    /**
     * Clears the old tabs first, so repeated calls do not duplicate them. It also replaces the
     * pager's single listener, so outside code should register through this class's
     * setOnPageChangeListener. A null pager leaves the strip empty.
     */
    public void setViewPager(ViewPager viewPager) {
        tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(new PageChangeListener());
            populateTabStrip();
        }
    }

    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the 12 scales with the user's font size.
        textView.setTextSize(2, 12);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        textView.setBackgroundResource(outValue.resourceId);
        textView.setAllCaps(true);

        // 16dp of padding on every side, in pixels.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }

    /**
     * The cast fails with ClassCastException for any other adapter type; a null adapter creates no
     * tabs.
     */
    private void populateTabStrip() {
        final TabIconAdapter adapter = (TabIconAdapter)viewPager.getAdapter();
        final OnClickListener tabClickListener = new TabClickListener();

        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View tabView = null;
            ImageView tabIconView = null;
            TextView tabTitleView = null;

            if (tabViewResource != 0) {
                // Inflating against tabStrip without attaching gives LinearLayout params, and the
                // default tab sets them explicitly. That is what makes the cast below succeed.
                tabView = LayoutInflater.from(getContext()).inflate(tabViewResource, tabStrip, false);
                tabIconView = tabView.findViewById(iconId);
                tabTitleView = tabView.findViewById(titleId);
            }

            if (tabView == null) {
                tabTitleView = createDefaultTabView(getContext());
                tabView = tabTitleView;
            }

            // Handles a custom layout whose root view is itself the icon.
            if (tabIconView == null && ImageView.class.isInstance(tabView)) {
                tabIconView = (ImageView) tabView;
            }

            // Width 0 with weight 1 gives each tab an equal share; for example, 3 tabs on 900px
            // get 300px each.
            if (distributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }

            if (tabIconView != null)
                tabIconView.setImageDrawable(adapter.getTabIcon(i));

            if (tabTitleView != null)
                tabTitleView.setText(adapter.getTabTitle(i));

            tabView.setOnClickListener(tabClickListener);
            String desc = tabContentDescriptions.get(i, null);
            if (desc != null) {
                tabView.setContentDescription(desc);
            }

            tabStrip.addView(tabView);
            // The initial selected state follows the pager's current page.
            if (i == viewPager.getCurrentItem()) {
                tabView.setSelected(true);
            }
        }
    }

    /**
     * The chosen tab gets getTabIconDisabled as its background, the selected icon and the selected
     * text colour; every other tab gets the focused background, the plain icon and the unselected
     * colour. Requires a pager set through setViewPager.
     */
    public void selectTab(int tab) {
        final TabIconAdapter adapter = (TabIconAdapter)viewPager.getAdapter();

        for (int i = 0; i < tabStrip.getChildCount(); i++) {

            View tabView = tabStrip.getChildAt(i);
            if (tabView != null) {
                tabView.setBackground((tab == i) ? adapter.getTabIconDisabled(i) : adapter.getTabIconFocused(i));

                ImageView iconView = tabView.findViewById(iconId);
                TextView tabTitleView = tabView.findViewById(titleId);

                if (iconView != null)
                    iconView.setImageDrawable((tab == i) ?
                            adapter.getTabIconSelected(i) :
                            adapter.getTabIcon(i));

                if (tabTitleView != null)
                    tabTitleView.setTextColor((tab == i) ?
                            selectedTextColor :
                            unselectedTextColor);
            }
        }
    }

    /**
     * Refreshes titles only. If the adapter's count changes, setViewPager must be called again.
     */
    public void updateTabs() {
        final TabIconAdapter adapter = (TabIconAdapter)viewPager.getAdapter();

        for (int i = 0; i < tabStrip.getChildCount(); i++) {

            View tabView = tabStrip.getChildAt(i);
            if (tabView != null) {
                TextView tabTitleView = tabView.findViewById(titleId);

                if (tabTitleView != null)
                    tabTitleView.setText(adapter.getTabTitle(i));
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (viewPager != null) {
            // Aligns the row with the pager's page once the view is attached.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Out-of-range indices are ignored. The target is the tab's left edge plus the offset, minus
     * scrollOffset, except when the first tab is at rest, which keeps it flush left. For example,
     * left 400, offset 0 and scrollOffset 48 give 352.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            if (tabIndex > 0 || positionOffset > 0) {
                targetScrollX -= scrollOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Holds the last drag state, which onPageSelected checks.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            // The indicator is placed between tabs position and position+1 according to
            // positionOffset.
            tabStrip.setScrollPosition(position, positionOffset);

            View selectedTitle = tabStrip.getChildAt(position);
            // For example, an offset of 0.5 on a 200px tab gives an extra 100px of scroll.
            int extraOffset = (selectedTitle != null)
                    ? (int) (positionOffset * selectedTitle.getWidth())
                    : 0;
            scrollToTab(position, extraOffset);

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While the pager is dragging or settling, onPageScrolled already moves the indicator
            // and the row. Jumping here as well would snap ahead of that animation.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.setScrollPosition(position, 0f);
                scrollToTab(position, 0);
            }

            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(position == i);
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

    }

}
