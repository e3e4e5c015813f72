/*
 * Full-screen host for the pose player fragment that keeps the display awake while it is shown.
 * The fragment's Listener routes camera purchases to startMakePurchase with the given in-app id.
 * It also hands over a Facebook CallbackManager, which then receives forwarded activity results.
 */
package yoga.ui.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.facebook.CallbackManager;

import yoga.ui.fragment.player.FullScreenPosePlayerFragment;

public class FullScreenPlayerActivity extends SingleBaseActivity implements FullScreenPosePlayerFragment.Listener{

    private CallbackManager mCallbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_KEEP_SCREEN_ON holds the display on for as long as this window is visible, so
        // playback is not cut off by the screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected Fragment onCreatePane() {
        return new FullScreenPosePlayerFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only after the fragment has started a Facebook share and supplied
        // its manager.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBuyCamera(String inAppId) {
        startMakePurchase(inAppId);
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
