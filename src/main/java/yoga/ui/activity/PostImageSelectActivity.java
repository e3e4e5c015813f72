/*
 * Hosts a PostImageSelectFragment as its single pane, fixes the orientation by device type and
 * keeps the pose id from the intent. When the fragment starts sharing it hands over a
 * CallbackManager, and later activity results pass through that manager before the base class sees
 * them.
 */
package yoga.ui.activity;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.facebook.CallbackManager;

import yoga.config.AppSettings;
import yoga.ui.fragment.preview.PostImageSelectFragment;
import yoga.util.IntentNavigator;
import yoga.util.Logger;

public class PostImageSelectActivity extends SingleBaseActivity implements PostImageSelectFragment.Listener {

    private static final String TAG = PostImageSelectActivity.class.getSimpleName();
    private static final boolean LOG = AppSettings.DEBUG;

    private long mPoseId;
    private CallbackManager mCallbackManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature and the orientation are requested before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (!IntentNavigator.isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);
        // mPoseId stays 0 when the activity is launched without extras, and getLong also returns 0
        // for a missing key.
        if (getIntent().getExtras() != null) {
            mPoseId = getIntent().getExtras().getLong("pose_id");
        }
    }

    @Override
    protected Fragment onCreatePane() {
        return new PostImageSelectFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (LOG) {
            Logger.debug(TAG, "onActivityResult: requestCode=" + requestCode + " resultCode=" +
                    resultCode + " data=" + data);
        }
        // Results go to the callback manager first and then to super, and only after
        // onStartSharing has stored a manager.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStartSharing(CallbackManager callbackManager) {
        // Replaces any earlier manager, so only the latest sharing session receives results.
        mCallbackManager = callbackManager;
    }

}
