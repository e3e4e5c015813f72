/*
 * A RelativeLayout that keeps its own touch listener installed and forwards each event to the
 * listener callers set, optionally hiding the soft keyboard at the start of a touch gesture. The
 * overridden setter only stores the caller's listener, so the internal one stays registered.
 */
package yoga.ui.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import yoga.util.KeyboardUtils;

public class BaseRelativeLayout extends RelativeLayout {

    private View.OnTouchListener userTouchListener;
    private boolean hideKeyPadOnTouch;

    public BaseRelativeLayout(Context context)
    {
        this(context, null);
    }


    public BaseRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        super.setOnTouchListener(internalTouchListener);

    }


    public BaseRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        super.setOnTouchListener(internalTouchListener);

    }


    @Override
    public void setOnTouchListener(View.OnTouchListener listener)
    {
        userTouchListener = listener;
    }


    private final View.OnTouchListener internalTouchListener = new View.OnTouchListener()
    {

        // Cleared by the first DOWN or MOVE and set again by any other action, such as UP or
        // CANCEL, so the keyboard is hidden once per gesture.
        private boolean touchReleased = true;


        @Override
        public boolean onTouch(View v, MotionEvent event)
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

                        // Reports the keyboard-hiding event as consumed whatever the caller's
                        // listener returned; when that event is a DOWN, the layout then receives
                        // the rest of the gesture.
                        scrollable = true;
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


    public void setHideKeyPadOnTouch(boolean hideKeyPadOnTouch)
    {
        this.hideKeyPadOnTouch = hideKeyPadOnTouch;
    }

}
