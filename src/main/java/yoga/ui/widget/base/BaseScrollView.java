/*
 * A ScrollView that forwards touches to a caller's listener through an internal one, can hide the
 * soft keyboard once per touch gesture, claims each gesture from its parent, and reports scroll
 * changes to an optional ScrollChangeListener. The overridden setOnTouchListener only stores the
 * caller's listener, so the internal one installed by the constructor stays registered.
 */
package yoga.ui.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import yoga.util.KeyboardUtils;

public class BaseScrollView extends ScrollView
{


    /**
     * Exposes the protected onScrollChanged callback to outside code, with the new and old
     * horizontal and vertical scroll positions.
     */
    public interface ScrollChangeListener
    {
        void onScrollChanged2(int l, int t, int oldl, int oldt);
    }

    private ScrollChangeListener scrollChangeListener;

    private View.OnTouchListener userTouchListener;
    private boolean hideKeyPadOnTouch;


    public BaseScrollView(Context context)
    {
        this(context, null);
    }


    public BaseScrollView(Context context, AttributeSet attrs)
    {
        // Passes the platform scroll view style attribute as the default style, so the theme's
        // ScrollView styling applies.
        this(context, attrs, android.R.attr.scrollViewStyle);
    }


    public BaseScrollView(Context context,
            AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs, defStyle);

        super.setOnTouchListener(internalTouchListener);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // On each DOWN it asks the parent chain not to intercept, so an enclosing scrolling
        // container cannot take over the gesture; the framework clears this request when the
        // gesture ends.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null)
        {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void setOnTouchListener(OnTouchListener listener)
    {
        userTouchListener = listener;
    }


    private final OnTouchListener internalTouchListener = new OnTouchListener()
    {

        // Cleared by the first DOWN or MOVE and set again by any other action, so the keyboard is
        // hidden once per gesture.
        private boolean touchReleased = true;


        @Override
        public boolean onTouch(final View v, MotionEvent event)
        {
                boolean scrollable = false;
            if (userTouchListener != null)
            {
                scrollable = userTouchListener.onTouch(v, event);
            }

            if (hideKeyPadOnTouch)
            {
                if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    if (touchReleased)
                    {
                        touchReleased = false;

                        requestFocus();

                        KeyboardUtils.hideKeyboardByToken(getWindowToken());
                    }
                }
                else
                {
                    touchReleased = true;
                }
            }

            return scrollable;
        }

    };


    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY)
    {
        super.onScrollChanged(x, y, oldX, oldY);

        if (scrollChangeListener != null)
        {
            scrollChangeListener.onScrollChanged2(x, y, oldX, oldY);
        }
    }


    public void setScrollListener(ScrollChangeListener scrollChangeListener)
    {
        this.scrollChangeListener = scrollChangeListener;
    }


    public void setHideKeyPadOnTouch(boolean hideKeyPadOnTouch)
    {
        this.hideKeyPadOnTouch = hideKeyPadOnTouch;
    }

}
