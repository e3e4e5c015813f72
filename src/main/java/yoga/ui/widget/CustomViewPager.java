/*
 * A ViewPager whose finger swiping can be turned off. After disableSwipe, both touch handlers
 * return false, so the pager neither intercepts nor handles touches and its child views still
 * receive them.
 */
package yoga.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    private boolean swipeEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No method here turns swiping back on.
     */
    public void disableSwipe() {
        this.swipeEnabled = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!this.swipeEnabled) {
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!this.swipeEnabled) {
            return false;
        }

        return super.onTouchEvent(ev);
    }
}
