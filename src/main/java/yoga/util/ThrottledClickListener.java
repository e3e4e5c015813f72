/*
 * Click listener that passes a click to onThrottledClick and then ignores further clicks for one
 * second.
 */
package yoga.util;

import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {

    /**
     * The lock is static, so a click on any throttled view blocks every throttled view for that
     * second.
     */
    static boolean clickLocked = false;

    @Override
    public final void onClick(View view) {
        if (!clickLocked) {
            onThrottledClick(view);

            clickLocked = true;
            // The unlock is posted through the clicked view 1000 ms after the click is handled.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickLocked = false;
                }
            }, 1000);
        }
    }

    public abstract void onThrottledClick(View v);
}
