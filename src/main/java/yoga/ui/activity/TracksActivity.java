/*
 * Hosts the track list pane for an album, starts in-app purchases when that pane reports a buy,
 * and shows a congratulation dialog when a purchase update arrives on the bus. onCreate subscribes
 * to the bus and onDestroy unsubscribes, so the two UPDATE handlers only run between those calls.
 * When OK is tapped, each dialog sends the same event type back as a result, with an empty bundle
 * and RESULT_OK.
 */
package yoga.ui.activity;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.marqode.yogaplus.R;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.BusMarker;
import yoga.config.AppSettings;
import yoga.data.model.music.readonly.AlbumItemEntity;
import yoga.data.model.music.readonly.TrackItemEntity;
import yoga.ui.dialog.ConfirmDialog;
import yoga.ui.fragment.music.TracksFragment;
import yoga.util.analytics.EventTracker;
import yoga.util.IntentNavigator;
import yoga.util.Logger;

public class TracksActivity extends SingleBaseActivity
    implements BusMarker, TracksFragment.Listener {

  private static final String TAG = TracksActivity.class.getSimpleName();

  @Override
  public void onCreate(Bundle state) {
    // Fixed before super.onCreate: portrait on phones, landscape on tablets.
    if (!IntentNavigator.isTablet) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    super.onCreate(state);
    Bus.subscribe(this);
    EventTracker.getInstance().openScreen("Album Details");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Bus.unSubscribe(this);
  }

  @BusEvent.Subscribe(type = "UPDATE_ALBUMS")
  public void onUpdateAlbums(BusEvent event) {
    // Nothing is shown unless notify_on_buy is true; a missing key reads as false.
    boolean notify = event.bundleOutput.getBoolean("notify_on_buy", false);
    if (notify) {
      new ConfirmDialog()
          .reset()
          .setTitle(getString(R.string.congratulation))
          .setMessage(getString(R.string.album_bought_message))
          .setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              Bus.sendResult(new BusEvent("UPDATE_ALBUMS", new Bundle(), RESULT_OK));
            }
          })
          .show(getFragmentManager(), null);
    }
  }

  @BusEvent.Subscribe(type = "UPDATE_TRACKS")
  public void onUpdateTracks(BusEvent event) {
    // Same rule as the album handler: no dialog unless notify_on_buy is true.
    boolean notify = event.bundleOutput.getBoolean("notify_on_buy", false);
    if (notify) {
      new ConfirmDialog()
          .reset()
          .setTitle(getString(R.string.congratulation))
          .setMessage(getString(R.string.track_bought_message))
          .setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              Bus.sendResult(new BusEvent("UPDATE_TRACKS", new Bundle(), RESULT_OK));
            }
          })
          .show(getFragmentManager(), null);
    }
  }

  @Override
  protected Fragment onCreatePane() {
    return new TracksFragment();
  }

  /**
   * Shared by both buy callbacks; the SKU is logged only in debug builds, then handed to the base
   * class purchase flow.
   */
  private void buy(String skuId) {
    if (AppSettings.isDebugBuild) {
      Logger.debug(TAG, "buy skuId=" + skuId);
    }
    startMakePurchase(skuId);
  }

  @Override
  public void onBuyTrack(TrackItemEntity item) {
    // A null item is ignored and no purchase starts.
    if (item != null) buy(item.getIapId());
  }

  @Override
  public void onBuyAlbum(AlbumItemEntity item) {
    // Albums are bought with getActualIapId, not the plain IAP id that tracks use.
    if (item != null) buy(item.getActualIapId());
  }

  /**
   * Hooks read by the base class: this screen does not restore purchases, and it reports billing
   * as enabled.
   */
  @Override
  public boolean isNeedRestorePurchase() {
    return false;
  }

  @Override
  public boolean isBillingEnabled() {
    return true;
  }
}
