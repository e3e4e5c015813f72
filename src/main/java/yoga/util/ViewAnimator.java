/*
 * Fades a view out with an alpha animation and removes it from layout once the fade ends.
 */
package yoga.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class ViewAnimator {

    public static void fadeOutAndHide (final View view, long fadeOutDuration) {
        AlphaAnimation anim = new AlphaAnimation(1f, 0f);
        anim.setDuration(fadeOutDuration);
        // The fade begins after a fixed 2000 ms delay, so the view stays fully visible for two
        // seconds; the total time is 2000 plus fadeOutDuration.
        anim.setStartOffset(2000);
        // Keeps alpha at 0 once the animation ends, so the view does not flash back before it is
        // hidden.
        anim.setFillAfter(true);
        view.startAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE also frees the space the view took in its parent's layout.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
