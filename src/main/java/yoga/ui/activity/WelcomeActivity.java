/*
 * Hosts the welcome pane. Base-class hooks turn off the promotion dialog and the custom volume
 * screen, orientation is fixed by device type, and leaving the screen with back is tracked.
 */
package yoga.ui.activity;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import yoga.ui.fragment.common.WelcomeFragment;
import yoga.util.analytics.EventTracker;
import yoga.util.IntentNavigator;

public class WelcomeActivity extends SingleBaseActivity {

  @Override
  protected boolean showPromotionDialog() {
    return false;
  }

  @Override
  protected boolean showCustomVolumeScreen() {
    return false;
  }

  @Override
  public void onCreate(Bundle state) {
    // Set before super.onCreate: portrait on phones, landscape on tablets.
    if (!IntentNavigator.isTablet) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    super.onCreate(state);
  }

  @Override
  protected Fragment onCreatePane() {
    return new WelcomeFragment();
  }

  @Override
  public void onBackPressed() {
    // Logged before super, so the event is sent before the activity starts finishing.
    EventTracker.getInstance().exitScreen("Welcome");
    super.onBackPressed();
  }

}
