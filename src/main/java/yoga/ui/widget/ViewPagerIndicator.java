/*
 * Row of dot images, one per adapter page, that shows the pager's current page through each dot's
 * selected state and passes every page-change callback on to an optional listener. setViewPager
 * makes this view the pager's page-change listener, builds the dots and registers an adapter
 * observer. The observer rebuilds the dots on each data change, so they follow pages being added
 * or removed.
 */
package yoga.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.marqode.yogaplus.R;

import java.util.ArrayList;

import yoga.ui.util.DisplayUtils;

public class ViewPagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager pager;

    private ArrayList<ImageView> indicators;
    /**
     * Gets each callback after this view has handled it. Register here rather than on the pager,
     * since setViewPager takes the pager's listener slot.
     */
    private ViewPager.OnPageChangeListener pageListener;

    private int indicatorDrawable;

    public ViewPagerIndicator(final Context context) {
        super(context);
        readAttributes(null);
    }

    public ViewPagerIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        indicatorDrawable = R.drawable.selector_pager_indicator;
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                    R.styleable.ViewPagerIndicator);
            // This is index 0 of the ViewPagerIndicator styleable; without the attribute the
            // default selector stays.
            indicatorDrawable = typedArray.getResourceId(0, indicatorDrawable);
        }
    }

    /**
     * Needs the pager and its adapter set. Old views and the old list are discarded, so afterwards
     * the current item is the only selected dot.
     */
    private void updateIndicators() {
        final int count = pager.getAdapter().getCount();
        indicators = new ArrayList<>(count);
        removeAllViews();
        // A 5 dp margin on each side puts 10 dp between neighbouring dots.
        int separate = DisplayUtils.dpToPx(getContext(), 5.0F);
        for (int i = 0; i < count; i++) {
            final ImageView indicator = createIndicatorView();
            final LayoutParams lp = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(separate, 0, separate, 0);
            addView(indicator, lp);
            indicators.add(indicator);
        }
        // Marks the current item only when it has a dot. With 3 pages and current item 2, 3 - 1 =
        // 2 ≥ 2 selects the last dot; an empty adapter selects none.
        if (count > 0
                && indicators.size()-1 >= pager.getCurrentItem()) {
            indicators.get(pager.getCurrentItem()).setSelected(true);
        }
    }

    /**
     * The adapter must be on the pager before this call, since its count is read and the observer
     * is registered on it.
     */
    public final void setViewPager(final ViewPager pager) {
        this.pager = pager;
        this.pager.setOnPageChangeListener(this);
        final PagerAdapter adapter = pager.getAdapter();
        updateIndicators();
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                updateIndicators();
                super.onChanged();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
            }
        });
    }

    public final void setOnPageChangeListener(final ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset,
            final int positionOffsetPixels) {
        if (pageListener != null) {
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(final int position) {
        // indicators is null only before the first rebuild. A position without a dot leaves all
        // dots unselected.
        if (indicators != null) {
            final int size = indicators.size();
            for (int i = 0; i < size; i++) {
                indicators.get(i).setSelected(i == position);
            }
        }
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Used only for dots created by the next rebuild; existing dots keep their image.
     */
    public void setImageResourceIndicatorDrawable(int drawableId) {
        indicatorDrawable = drawableId;
    }

    private ImageView createIndicatorView() {
        final ImageView indicatorView = new ImageView(getContext());
        indicatorView.setImageResource(indicatorDrawable);
        return indicatorView;
    }

}
