/*
 * Supplies an AboutFragment as this activity's single pane and logs an "About" screen open with
 * the event tracker each time the activity is created.
 */
package yoga.ui.activity;

import android.app.Fragment;
import android.os.Bundle;

import yoga.ui.fragment.settings.AboutFragment;
import yoga.util.analytics.EventTracker;

public class AboutActivity extends SingleBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventTracker.getInstance().openScreen("About");
    }

    @Override
    protected Fragment onCreatePane() {
        return new AboutFragment();
    }
}
