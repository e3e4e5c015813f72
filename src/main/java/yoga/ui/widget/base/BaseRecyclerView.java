/*
 * A RecyclerView that keeps its own touch listener installed and passes each event on to whatever
 * listener callers set, optionally hiding the soft keyboard once at the start of each touch
 * gesture. The constructors register the internal listener with the superclass, while the
 * overridden setter only stores the caller's listener, so callers cannot displace it. The
 * framework sees the caller's return value, or false when none is set.
 */
package yoga.ui.widget.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import yoga.util.KeyboardUtils;

public class BaseRecyclerView extends RecyclerView {

    private View.OnTouchListener userTouchListener;
    private boolean hideKeyPadOnTouch;

    public BaseRecyclerView(Context context)
    {
        this(context, null);
    }


    public BaseRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        super.setOnTouchListener(internalTouchListener);
    }


    public BaseRecyclerView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        super.setOnTouchListener(internalTouchListener);
    }


    @Override
    public void setOnTouchListener(View.OnTouchListener listener)
    {
        userTouchListener = listener;
    }


    /**
     * Field initializers run right after the super call, so this is already set when the
     * constructors register it.
     */
    private final View.OnTouchListener internalTouchListener = new View.OnTouchListener()
    {

        // Stays false from the first DOWN or MOVE until any other action arrives, so the keyboard
        // is hidden once per gesture rather than on every MOVE.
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
