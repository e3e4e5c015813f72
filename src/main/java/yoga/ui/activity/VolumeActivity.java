/*
 * Shows a volume screen whose hardware volume keys go to the embedded VolumeFragment instead of
 * the system. Key down for either volume key is swallowed, and key up asks the fragment to step
 * the volume by one, so each press changes the volume once. A tap anywhere on the root view closes
 * the activity.
 */
package yoga.ui.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.marqode.yogaplus.R;

import yoga.config.AppSettings;
import yoga.ui.fragment.common.VolumeFragment;
import yoga.util.analytics.EventTracker;
import yoga.util.IntentNavigator;
import yoga.util.Logger;

public class VolumeActivity extends BaseFragmentActivity {

  private static final String TAG = VolumeActivity.class.getSimpleName();
  private static final boolean LOG = AppSettings.isDebugBuild;
  VolumeFragment mVolumeFragment;
  @Override
  public void onCreate(Bundle state) {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // On phones the orientation found at creation is locked, so the screen does not rotate while
    // it is open; tablets are held in landscape.
    if (!IntentNavigator.isTablet) {
      setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
          ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    super.onCreate(state);
    setContentView(R.layout.activity_volume_preview);
    // findFragmentById returns null when no fragment has this id; onKeyUp checks for that.
    mVolumeFragment = (VolumeFragment) getFragmentManager().findFragmentById(R.id.volume_fragment);
    findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    EventTracker.getInstance().openScreen("Volume");
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Returning true consumes the press, so the default volume handling does not also run; the
    // change is made on key up instead.
    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
      if (LOG) Logger.debug(TAG, " onKeyDown Click " + (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ? " key volume down click." : " key volume up click."));
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
      if (LOG) Logger.debug(TAG, " onKeyUp Click " + (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ? " key volume down release." : " key volume up release."));
      if (mVolumeFragment != null) {
        // Volume down gives -1 and volume up gives +1.
        mVolumeFragment.updateSystemVolume(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ? -1 : 1);
      }
      return true;
    } else {
      return super.onKeyUp(keyCode, event);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Blocks the calling thread for 200 ms on every resume.
    SystemClock.sleep(200);
  }
}
