/*
 * Shows a discount dialog whose content fragment comes from the "discount_type" intent extra:
 * welcome, success or finished. The extra is read at creation and again on every new intent, and
 * each read replaces the fragment in content_fragment. A null intent or an unknown type closes the
 * activity. Tapping the root view hides the keyboard and dismisses the dialog. The welcome
 * fragment hands over a Facebook CallbackManager when sharing starts, and later activity results
 * are forwarded to it.
 */
package yoga.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.facebook.CallbackManager;
import com.marqode.yogaplus.R;

import yoga.config.AppSettings;
import yoga.ui.fragment.discount.DiscountSuccessFinishedFragment;
import yoga.ui.fragment.discount.DiscountWelcomeFragment;
import yoga.util.IntentNavigator;
import yoga.util.KeyboardUtils;
import yoga.util.Logger;

public class DiscountDialogActivity extends BaseFragmentActivity
    implements View.OnClickListener, DiscountWelcomeFragment.Listener {

    private static final String TAG = DiscountDialogActivity.class.getSimpleName();
    private static final boolean LOG = AppSettings.isDebugBuild;

    /**
     * Values of the "discount_type" extra. A missing extra reads as 0, which matches none of them
     * and finishes the activity. Success and finished use the same fragment class, told apart by
     * setType.
     */
    public static final int TYPE_WELCOME = 1;
    public static final int TYPE_SUCCESS = 2;
    public static final int TYPE_FINISHED = 3;

    private CallbackManager mCallbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before any content is set, so this call comes
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // On phones the orientation is locked to whatever it is at creation, so later device
        // rotation is ignored while the dialog is open.
        if (!IntentNavigator.isTablet) {
            // Phone - lock to the current orientation
            boolean isRequestedOrientationPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            setRequestedOrientation(isRequestedOrientationPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            // Tablet - force landscape
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_dialog);
        // Runs after setContentView because openFragment needs the content_fragment container from
        // this layout.
        checkIntent(getIntent());
        View root = findViewById(R.id.root);
        if (root != null) root.setOnClickListener(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkIntent(intent);
    }

    private void checkIntent(Intent intent) {
        if (intent == null) { finish(); return; }
        int openedType = intent.getIntExtra("discount_type", 0);
        if (LOG) Logger.debug(TAG, "Check intent Discaunt dialog " + openedType);

        // Example: discount_type=2 creates a DiscountSuccessFinishedFragment with type
        // TYPE_SUCCESS. discount_type=3 creates the same class with TYPE_FINISHED.
        if (openedType == TYPE_WELCOME) {
            DiscountWelcomeFragment fragment = new DiscountWelcomeFragment();
            openFragment(fragment);
        } else if (openedType == TYPE_SUCCESS) {
            DiscountSuccessFinishedFragment fragment = new DiscountSuccessFinishedFragment();
            fragment.setType(TYPE_SUCCESS);
            openFragment(fragment);
        } else if (openedType == TYPE_FINISHED) {
            DiscountSuccessFinishedFragment fragment = new DiscountSuccessFinishedFragment();
            fragment.setType(TYPE_FINISHED);
            openFragment(fragment);
        } else {
            finish();
        }
    }

    private void openFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace swaps out whatever fragment an earlier intent showed instead of stacking a new
        // one. No back-stack entry is added, so Back does not step through earlier dialog types.
        fragmentTransaction.replace(R.id.content_fragment, fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // mCallbackManager stays null until a sharing flow starts, so results that arrive before
        // then are not forwarded.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStartSharingViaFacebook(CallbackManager value) {
        mCallbackManager = value;
    }

    @Override
    public void onClick(View v) {
        // Every click on the root view dismisses the dialog, and the soft keyboard is hidden
        // before finishing.
        KeyboardUtils.hideKeyboardForActivity(this);
        finish();
    }
}
