/*
 * Splash screen that sets up launch-time services and then, after a two-second delay, routes the
 * user to the next screen. onCreate subscribes to the event bus, clears the stored
 * unread-notification count and the icon badge, asks for a GCM registration check, enables
 * Crashlytics in QA builds, initialises the Twitter and Facebook SDKs, and then posts
 * mLaunchNextRunnable. launchNextActivity is reached from that runnable, from the permission
 * result or from an UPGRADE_DATA bus event. It asks once for storage permission on Android M and
 * later, then opens welcome or main, recording any shared item or push notification first.
 * onDestroy cancels the pending runnable and unsubscribes from the bus.
 */
package yoga.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.facebook.FacebookSdk;
import com.marqode.yogaplus.R;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.BusMarker;
import yoga.config.AppSettings;
import yoga.gcm.notification.NotificationEntity;
import app.prefs.GeneralPrefs;
import app.prefs.PrefsRegistry;
import yoga.runtime.SessionState;
import yoga.util.analytics.EventTracker;
import yoga.util.IntentNavigator;
import yoga.util.Logger;

public class LaunchActivity extends FragmentActivity implements BusMarker {

    private static final boolean LOG = AppSettings.isDebugBuild;
    private static final String TAG = LaunchActivity.class.getSimpleName();

    /**
     * 2000 ms, so the splash stays up for 2 seconds before launchNextActivity runs.
     */
    private static final long SPLASH_DELAY = 2000; // in milliseconds

    /**
     * Looks views up in the current content view, so it can only be built after setContentView.
     */
    private class ViewHolder {
        public final View updateDataRootView;
        public final View splashImage;
        public ViewHolder() {
            updateDataRootView = findViewById(R.id.update_data_root_view);
            splashImage = findViewById(R.id.img_splash);
        }
    }

    private ViewHolder mItemHolder;
    /**
     * Ensures the storage permission is requested at most once. On the next pass
     * launchNextActivity continues whether or not the permission was granted.
     */
    private boolean mPermissionAsked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!IntentNavigator.isTablet) {
            // Phone - force portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // Tablet - force landscape
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        super.onCreate(savedInstanceState);
        // subscribe bus
        Bus.subscribe(this);
        SessionState.getInstance().setAlertPending();
        // The stored unread-notification count is reset to 0 and the launcher badge is cleared on
        // the next line, so the two stay in step.
        PrefsRegistry.general.edit().putInt(GeneralPrefs.GeneralKey.COUNT_OF_UNREAD_NOTIFICATIONS, 0).apply();
        me.leolin.shortcutbadger.ShortcutBadger.removeCount(this); // clean icon

        setContentView(R.layout.activity_launch);
        mItemHolder = new ViewHolder();

        doLaunchMethods();

        // Failures while initialising Twitter or Facebook are caught and logged only in debug
        // builds, so startup continues either way.
        try {
            TwitterAuthConfig authConfig = new TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY",
                    "YOUR_TWITTER_CONSUMER_SECRET");
            io.fabric.sdk.android.Fabric.with(this, new TwitterCore(authConfig), new com.twitter.sdk.android.tweetui.TweetUi());
        } catch (Exception e) {
            if (AppSettings.isDebugBuild) Logger.error(TAG, "TwitterAuthConfig error: " + e.getMessage());
        }

        try {
            FacebookSdk.sdkInitialize(getApplicationContext());
        } catch (Exception e) {
            if (AppSettings.isDebugBuild) Logger.error(TAG, "FacebookSdk.sdkInitialize error: " + e.getMessage());
        }

        // The runnable is posted on the splash image's handler so onDestroy can remove it from the
        // same view.
        mItemHolder.splashImage.postDelayed(mLaunchNextRunnable, SPLASH_DELAY);
    }

    private Runnable mLaunchNextRunnable = new Runnable() {
        @Override
        public void run() {
            launchNextActivity();
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable stops a destroyed activity from opening the next screen
        // after its delay.
        mItemHolder.splashImage.removeCallbacks(mLaunchNextRunnable);
        // unsubscribe Bus
        Bus.unSubscribe(this);
    }

    @Override
    public void onBackPressed() {
        EventTracker.getInstance().exitScreen("Splash");
        super.onBackPressed();
    }

    /**
     * Request code that ties the permission dialog to its result in onRequestPermissionsResult.
     */
    public static final int PERMISSION_ACCESS_WRITE_EXTERNAL_STORAGE = 131;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The grant results are not checked: launchNextActivity runs again, and because
        // mPermissionAsked is already true it moves on. Other request codes are ignored.
        switch (requestCode) {
            case PERMISSION_ACCESS_WRITE_EXTERNAL_STORAGE: {
                launchNextActivity();
                break;
            }
        }
    }

    private void launchNextActivity() {
        int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Asks only when all three hold: not asked before, permission not granted, and API level
        // 23 or higher, where runtime permissions and Activity.requestPermissions exist. Older
        // devices go straight to routing.
        if (!mPermissionAsked && permissionCheck != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mPermissionAsked = true;
            requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, PERMISSION_ACCESS_WRITE_EXTERNAL_STORAGE);
        } else {
            // set update message visible false
            if (mItemHolder != null) mItemHolder.updateDataRootView.setVisibility(View.GONE);
            // If the terms are not agreed, the welcome screen opens. Otherwise main opens,
            // possibly after a shared item or a notification has been recorded.
            if (isTermsAndConditionsAgreed()) {
                // check shared data
                Intent intent = getIntent();
                if (intent != null) {
                    String action = intent.getAction();
                    // A shared link arrives either as an ACTION_VIEW data URI or as a
                    // "data_string" extra. The extra is used when it is non-empty.
                    if (Intent.ACTION_VIEW.equals(action) || !TextUtils.isEmpty(intent.getStringExtra("data_string"))) {
                        String string = intent.getStringExtra("data_string");
                        if (TextUtils.isEmpty(string)) {
                            string = intent.getDataString();
                        }
                        // Expects the type first and the id second, each read after its last '='.
                        // Example: "x?type=4&id=123" splits into "x?type=4" and "id=123", giving
                        // itemType 4 and itemId 123, so setSharedTrackId(123) is called. Segments
                        // after the second are ignored.
                        String[] extr = string.split("&");
                        if (LOG) Logger.debug(TAG, "Intent action " + action + " shared text " + string);
                        if (extr.length >= 2) {
                            String extrItemId = extr[1];
                            String extrItemType = extr[0];
                            long itemId = 0;
                            int itemType = 0;
                            try {
                                itemId = Long.valueOf(extrItemId.substring(extrItemId.lastIndexOf("=") + 1));
                                itemType = Integer.valueOf(extrItemType.substring(extrItemType.lastIndexOf("=") + 1));
                            } catch (NumberFormatException e) {
                                if (LOG) Logger.debug(TAG, "Shared text is not numeric " + string);
                            }
                            // Each type code stores the id in a different SessionState slot. Only
                            // ids above zero with type 4, 1, 5 or 6 are recorded; anything else is
                            // dropped.
                            if (itemId > 0 && itemType == 4) { // share practice from server
                                if (LOG) Logger.debug(TAG, "Item id=" + itemId + ", item type=" + itemType + " practice from server");
                                SessionState.getInstance().setSharedTrackId(itemId);
                            } else if (itemId > 0 && itemType == 1) {  // open pose
                                if (LOG) Logger.debug(TAG, "Item id=" + itemId + ", item type=" + itemType + " pose");
                                SessionState.getInstance().setOpenedTrackId(itemId);
                            } else if (itemId > 0 && itemType == 5) { // share practice from user
                                if (LOG) Logger.debug(TAG, "Item id=" + itemId + ", item type=" + itemType + " practice from user");
                                SessionState.getInstance().setDownloadedTrackId(itemId);
                            } else if (itemId > 0 && itemType == 6) { // share course
                                SessionState.getInstance().setPromotedTrackId(itemId);
                                if (LOG) Logger.debug(TAG, "Item id=" + itemId + ", item type=" + itemType + " course");
                            }
                        }
                    } else if (intent.getExtras() != null && intent.getExtras().getBoolean("from_push_notification", false)) {
                        // open notification
                        SessionState.getInstance().setOpenedFromPush(true);
                        // The push path opens main with the notification entity and returns early,
                        // skipping the plain openMain call, but it still finishes the splash.
                        IntentNavigator.openMainWithNotification(this,
                                (NotificationEntity) intent.getExtras().getParcelable("notification_entity"));
                        finish();
                        return;
                    }
                }
                // open main screen
                IntentNavigator.openMain(this);
            } else {
                IntentNavigator.openWelcome(this);
            }
            // Finishing removes the splash from the back stack, so Back on the next screen does
            // not return here.
            finish();
        }
    }

    /**
     * Reacts to the bus event by hiding the promo and routing right away, without waiting for the
     * splash delay.
     */
    @BusEvent.Subscribe(type = "UPGRADE_DATA")
    public void onUpgradeData(BusEvent event) {
        if (LOG) Logger.debug(TAG, "Data stop upgrading launch next activity");
        SessionState.getInstance().hidePromo();
        launchNextActivity();
    }

    private boolean isTermsAndConditionsAgreed() {
        // The preference defaults to false, so on first run, before any agreement is stored, the
        // welcome screen opens.
        return PrefsRegistry.general.getBoolean(GeneralPrefs.GeneralKey.TERMS_AND_CONDITIONS_AGREED, false);
    }

    private void doLaunchMethods() {
        // configure GCM service
        configGoogleCloudMessaging();

        if (canEnableCrashlytics()) {
            enableCrashlytics();
        }
    }

    private void openNextActivity() {

    }

    private void enableCrashlytics() {
        io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics());
    }

    private boolean canEnableCrashlytics() {
        boolean enable = false;

        // Crashlytics is enabled only in QA builds. The decision is logged only in debug builds.
        if (AppSettings.isQaBuild) {
            if (AppSettings.isDebugBuild) Logger.debug(TAG, "enabled Crashlytics");
            enable = true;
        } else {
            if (AppSettings.isDebugBuild) Logger.debug(TAG, "disabled Crashlytics");
        }

        return enable;
    }

    private void configGoogleCloudMessaging() {
        // Sends a bus request with an empty bundle. The registration check itself is done by
        // whichever subscriber handles CHECK_GCM_REGISTRATION.
        Bus.sendRequest(new BusEvent("CHECK_GCM_REGISTRATION", new Bundle()));
    }
}
