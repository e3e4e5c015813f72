/*
 * Hosts the goal lessons fragment with a fixed orientation, portrait on phones and landscape on
 * tablets, and acts as its listener. Buying a goal starts an in-app purchase with the goal's
 * in-app id. A Facebook CallbackManager handed over when sharing starts receives the activity
 * results that arrive afterwards.
 */
package yoga.ui.activity;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.facebook.CallbackManager;

import yoga.data.model.goal.readonly.GoalItemEntity;
import yoga.ui.fragment.goals.GoalsLessonsFragment;
import yoga.util.IntentNavigator;

public class LessonsPreviewActivity extends SingleBaseActivity implements GoalsLessonsFragment.Listener{

    private CallbackManager mCallbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!IntentNavigator.isTablet) {
            // Phone - force portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // Tablet - force landscape
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected Fragment onCreatePane() {
        GoalsLessonsFragment fragment = new GoalsLessonsFragment();
        // The fragment reports goal purchases and Facebook sharing through this activity, so the
        // listener is set before the pane is returned.
        fragment.setListener(this);
        return fragment;
    }

    @Override
    public void onGoalBuy(GoalItemEntity goal) {
        startMakePurchase(goal.getInAppId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // mCallbackManager is null until sharing starts, so earlier results reach only the
        // superclass.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStartSharingViaFacebook(CallbackManager value) {
        mCallbackManager = value;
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
