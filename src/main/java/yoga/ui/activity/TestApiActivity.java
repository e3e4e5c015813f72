/*
 * Hosts a TestApiFragment as the single pane and blocks the main thread for 100 ms on every
 * resume.
 */
package yoga.ui.activity;

import android.app.Fragment;
import android.os.SystemClock;

import yoga.ui.fragment.common.TestApiFragment;

public class TestApiActivity extends SingleBaseActivity {
    @Override
    protected Fragment onCreatePane() {
        return new TestApiFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SystemClock.sleep(100);
    }
}
