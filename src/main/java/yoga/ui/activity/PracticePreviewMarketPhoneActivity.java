/*
 * Hosts a PracticePreviewMarketPhoneFragment as the single pane and turns its callbacks into
 * navigation or purchases. Tapping a pose opens its preview for the chosen sex, and buying a pose
 * opens the subscription screen. Buying a practice starts an in-app purchase with the practice's
 * iap id, with billing enabled and purchase restore off.
 */
package yoga.ui.activity;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import yoga.data.model.pose.readonly.PoseItemEntity;
import yoga.data.model.practice.readonly.PracticeItemEntity;
import yoga.ui.fragment.preview.PracticePreviewMarketPhoneFragment;
import yoga.util.IntentNavigator;
import yoga.util.analytics.EventTracker;

/**
 * Activity for preview practice from market page
 */
public class PracticePreviewMarketPhoneActivity extends SingleBaseActivity
        implements PracticePreviewMarketPhoneFragment.Listener {

    private PracticePreviewMarketPhoneFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation is requested before super.onCreate: landscape on tablets, portrait
        // otherwise.
        if (IntentNavigator.isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment onCreatePane() {
        // The screen-view event is logged each time the pane is created.
        mFragment = new PracticePreviewMarketPhoneFragment();
        EventTracker.getInstance().openScreen("PracticeDetails");
        return mFragment;
    }

    @Override
    public void openPosePreview(PoseItemEntity poseItem, int sex) {
        IntentNavigator.openPosePreviewBySex(this, poseItem.getPoseId(), sex);
    }

    @Override
    public void buyPose(PoseItemEntity poseItem) {
        // Buying a single pose leads to the subscription screen, not to a purchase of that pose.
        IntentNavigator.openSubscription(this);
    }

    @Override
    public void buyPractice(PracticeItemEntity practiceItem) {
        // Purchases go through the base class, keyed by the practice's iap id.
        buy(practiceItem.getIap());
    }

    private void buy(String iap) {
        startMakePurchase(iap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean isBillingEnabled() {
        return true;
    }

    @Override
    public boolean isNeedRestorePurchase() {
        return false;
    }

}
