/*
 * Hosts the pose image post preview layout and acts as its fragment's Listener. onSignInToForum
 * starts a Facebook share and stores the CallbackManager handed back by the listener, so that
 * onActivityResult can pass share results to it.
 */
package yoga.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.facebook.CallbackManager;
import com.marqode.yogaplus.R;

import yoga.ui.fragment.preview.PoseImagePostPreviewFragment;
import yoga.util.IntentNavigator;
import yoga.util.ShareUtils;
import yoga.util.share.FacebookShareHelper;

public class PoseImagePostPreviewActivity extends BaseFragmentActivity implements View.OnClickListener, PoseImagePostPreviewFragment.Listener {

	private CallbackManager mCallbackManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry extras; getExtras() returning null would throw here. If
		// "from_fullscreen" is missing it reads as false, which falls back to portrait on phones
		// and landscape on tablets.
		if (getIntent().getExtras().getBoolean("from_fullscreen", false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			if (!IntentNavigator.isTablet) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}

		setContentView(R.layout.activity_pose_image_post_preview);
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are forwarded only after onSignInToForum has started a share and set the
		// callback manager.
		if (mCallbackManager != null) {
			mCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onSignInToForum() {
		FacebookShareHelper.shareWithFacebook(this, new ShareUtils.OnStartSharingListener() {
			@Override
			public void onStartSharing(CallbackManager callbackManager) {
				PoseImagePostPreviewActivity.this.mCallbackManager = callbackManager;
			}
		});
	}
}
