/*
 * Full-screen form of the practice player: it gives BasePracticePlayerFragment the full-screen
 * layout, reports isFullscreen as true, and ignores pose-counter updates.
 */
package yoga.ui.fragment.player;

import com.marqode.yogaplus.R;

public class FullScreenPracticePlayerFragment extends BasePracticePlayerFragment {
    public static final String TAG = "FullScreenPracticePlayerFragment";


    @Override
    int getResource() {
        return R.layout.fragment_full_screen_player;
    }

    @Override
    boolean isFullscreen() {
        return true;
    }

    @Override
    public void onPosesCounterChanged(String text) {
        // we don't use it in FullScreenPracticePlayerFragment
    }

}
