/*
 * Single-pane host for the in-app browser fragment. It requests landscape on tablets and portrait
 * on phones before the base class's onCreate runs.
 */
package yoga.ui.activity;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import yoga.ui.fragment.common.InAppBrowserFragment;
import yoga.util.IntentNavigator;

public class InAppBrowserActivity extends SingleBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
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
        // The fragment is the activity's only content, and it is created with no arguments or
        // listener.
        return new InAppBrowserFragment();
    }
}
