/*
 * Hosts a custom practice preview fragment in a single-pane activity, with landscape orientation
 * on tablets, portrait on phones, and a "PracticeDetails" screen-open event logged when the pane
 * is built. The fragment calls back through its Listener: a pose preview opens the pose screen at
 * the given position, buying a pose opens the subscription screen, and buying a practice starts an
 * in-app purchase with the practice's IAP id. Back leaves the fragment's search mode before it
 * closes the activity.
 */
package yoga.ui.activity;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import yoga.data.model.pose.readonly.PoseItemEntity;
import yoga.data.model.practice.readonly.PracticeItemEntity;
import yoga.ui.fragment.preview.CustomPracticePreviewFragment;
import yoga.util.analytics.EventTracker;
import yoga.util.IntentNavigator;

public class CustomPracticePreviewActivity extends SingleBaseActivity implements CustomPracticePreviewFragment.Listener {

    /**
     * Kept so onBackPressed can ask about search mode; it stays null until onCreatePane has run.
     */
    private CustomPracticePreviewFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (IntentNavigator.isTablet) {
            // Tablet - force landscape
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            // Phone - force portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment onCreatePane() {
        mFragment = new CustomPracticePreviewFragment();
        EventTracker.getInstance().openScreen("PracticeDetails");
        return mFragment;
    }

    @Override
    public void openPosePreview(PoseItemEntity pose, int position) {
        IntentNavigator.openPosePreviewBySex(this, pose.getPoseId(), position);
    }

    @Override
    public void buyPose(PoseItemEntity pose) {
        // The pose argument is not used, so every pose purchase leads to the same subscription
        // screen.
        IntentNavigator.openSubscription(this);
    }

    @Override
    public void buyPractice(PracticeItemEntity practice) {
        buy(practice.getIap());
    }

    private void buy(String id) {
        startMakePurchase(id);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While searching, Back only turns search off and the activity stays open; the null check
        // lets Back close the activity normally if the pane was never created.
        if (mFragment != null && mFragment.isInSearchMode()) {
            mFragment.disableSearch();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Tells the base activity that billing is on for this screen and that purchases are not
     * restored here.
     */
    @Override
    public boolean isBillingEnabled() {
        return true;
    }

    @Override
    public boolean isNeedRestorePurchase() {
        return false;
    }

}
