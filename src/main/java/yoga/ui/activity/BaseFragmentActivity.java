/*
 * Base activity that screens extend to share lifecycle bookkeeping, billing, promotion prompts and
 * app-wide dialogs. onCreate registers the activity in ActivityStack and on the Bus, and onDestroy
 * removes it from both. Subclasses turn features on by overriding hooks such as isBillingEnabled,
 * isNeedRestorePurchase, isNeedReceivePowerOffPress, showCustomVolumeScreen and
 * showPromotionDialog. With billing on, the activity picks Google or Amazon billing, restores
 * subscriptions and caches their state and prices in BillingPrefs. Home presses and screen-off
 * mark a promotion alert pending in SessionState, and a later onResume consumes that flag by
 * opening the discount dialog. Dialog-type Bus events are mostly shown only by the activity at the
 * top of ActivityStack.
 */
package yoga.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.RequestId;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.facebook.CallbackManager;
import com.marqode.yogaplus.R;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import yoga.YogaApplication;
import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.BusMarker;
import yoga.config.AppSettings;
import yoga.event.AppVisibilityTracker;
import yoga.event.HomeWatcher;
import yoga.event.ScreenOffReceiver;
import yoga.gcm.GcmHelper;
import yoga.gcm.notification.NotificationEntity;
import app.prefs.BillingPrefs;
import yoga.runtime.SessionState;
import yoga.ui.ActivityStack;
import yoga.ui.dialog.ConfirmDialog;
import yoga.ui.widget.ProgressDialogFragment;
import yoga.util.analytics.EventTracker;
import yoga.util.IntentNavigator;
import yoga.util.Logger;
import yoga.util.ShareUtils;
import yoga.util.amazon.AmazonPurchaseListener;
import yoga.util.amazon.AmazonPurchaseListener.PurchaseCallback;
import yoga.util.billing.BillingHelper;
import yoga.util.billing.BillingServiceType;
import yoga.util.billing.PurchaseHandler;
import yoga.util.bus.MiscBus;

/**
 * The activity is itself the Google billing handler, the Amazon purchase callback and the
 * screen-off listener, so all of their callbacks arrive in the methods below.
 */
public class BaseFragmentActivity extends FragmentActivity
        implements BillingProcessor.IBillingHandler, BusMarker,
        ScreenOffReceiver.OnScreenOffListener, PurchaseCallback {

    private static final String TAG = BaseFragmentActivity.class.getSimpleName();
    /**
     * Created only when billing is enabled and the chosen service is GOOGLE; otherwise it stays
     * null, which the null checks in onActivityResult and onDestroy rely on.
     */
    private BillingProcessor mGoogleBillingProcessor;
    /**
     * Stays null when billing is disabled. It is set in onCreate and set again to GOOGLE when the
     * Google processor reports that it is ready.
     */
    private BillingServiceType mBillingServiceType;
    private CallbackManager callbackManager;
    /**
     * Set only through onStartSharingViaVK. While it is null, onActivityResult skips the VK SDK
     * entirely.
     */
    private VKCallback<VKAccessToken> vkCallbackManager;
    /**
     * One ConfirmDialog shared by the upgrade prompt and the notification prompt. Each of them
     * dismisses it before setting new title, message and buttons and showing it again.
     */
    private ConfirmDialog alertDialogFragment;
    private HomeWatcher mHomeWatcher;
    private ScreenOffReceiver mPowerOffPressReceiver;
    private ProgressDialogFragment mProgressDlg;
    /**
     * Main-thread handler used for the delayed progress dismissal. onDestroy clears its queue.
     */
    private Handler mHandler;

    /**
     * Hook for subclasses. Returning false stops onResume from turning a pending promotion alert
     * into the discount dialog, and leaves the flag pending for another screen.
     */
    protected boolean showPromotionDialog() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration happens first, so checks against getTopActivity and the discount-dialog
        // scan already see this activity.
        ActivityStack.getInstance().addActivity(this);
        Bus.subscribe(this);

        callbackManager = CallbackManager.Factory.create();

        mProgressDlg = new ProgressDialogFragment();
        mProgressDlg.setMessageResId(R.string.wait_progress_text);
        mProgressDlg.setCancelable(true);

        mHandler = new Handler();
        mHomeWatcher = new HomeWatcher(this);
        // The home listener records the press for analytics, may mark the session as push-opened,
        // and then decides whether a promotion alert should wait for the next resume.
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                EventTracker.getInstance().sendHomeButtonPressed();
                if (!SessionState.getInstance().isOpenedFromPush()) {
                    // A launch intent carrying a notification_entity parcelable marks the whole
                    // session as opened from push. From then on, handlePromotionToBackground and
                    // onResume both skip the promotion alert.
                    if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getParcelable("notification_entity") != null) {
                        SessionState.getInstance().setOpenedFromPush(true);
                    }
                }
                handlePromotionToBackground();
            }

            @Override
            public void onHomeLongPressed() {
            }
        });
        mHomeWatcher.start();

        // Billing setup runs only when a subclass opts in. The Amazon listener is registered with
        // the application context, and the Google processor reports readiness later through
        // onBillingInitialized.
        if (isBillingEnabled()) {
            mBillingServiceType = BillingHelper.getBillingServiceType(this);
            if (mBillingServiceType == BillingServiceType.AMAZON) {
                PurchasingService.registerListener(YogaApplication.getInstance().getApplicationContext(), new AmazonPurchaseListener(this));
            } else if (mBillingServiceType == BillingServiceType.GOOGLE) {
                mGoogleBillingProcessor = new BillingProcessor(this, "YOUR_GOOGLE_PLAY_LICENSE_KEY", this);
            }
        }

        // Runs here and again from onBillingInitialized. Both calls are gated by
        // isNeedRestorePurchase.
        startRestorePurchaseIfNeed();
        // The receiver is registered only when the subclass opts in. onDestroy unregisters it
        // under the same condition plus a null check, so the two calls stay paired.
        if (isNeedReceivePowerOffPress()) {
            IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenStateFilter.addAction(Intent.ACTION_USER_PRESENT);
            mPowerOffPressReceiver = new ScreenOffReceiver(this);
            registerReceiver(mPowerOffPressReceiver, screenStateFilter);
        }

        if (AppSettings.isDebugBuild) Logger.debug(TAG, "onCreate mBillingServiceType=" + mBillingServiceType);

    }

    public CallbackManager getCallback() {
        return callbackManager;
    }

    public static Bundle intentToFragmentArguments(Intent intent) {
        Bundle arguments = new Bundle();
        if (intent == null) {
            return arguments;
        }

        final Uri data = intent.getData();
        if (data != null) {
            arguments.putParcelable("_uri", data);
        }

        final Bundle extras = intent.getExtras();
        if (extras != null) {
            arguments.putAll(intent.getExtras());
        }

        return arguments;
    }

    public static Intent fragmentArgumentsToIntent(Bundle arguments) {
        Intent intent = new Intent();
        if (arguments == null) {
            return intent;
        }

        final Uri data = arguments.getParcelable("_uri");
        if (data != null) {
            intent.setData(data);
        }

        intent.putExtras(arguments);
        intent.removeExtra("_uri");
        return intent;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The visibility tracker is called in resume/pause and start/stop pairs. Each of these
        // callbacks must stay matched with its partner, or the tracker's view of whether the app
        // is visible drifts.
        AppVisibilityTracker.getInstance().onActivityCreated();

        if (isBillingEnabled() && mBillingServiceType == BillingServiceType.AMAZON) {
            if (AppSettings.isDebugBuild)
                Logger.debug(TAG, "onResume getUserData and getPurchaseUpdates done for Amazon");
            if (AppSettings.isDebugBuild)
                Logger.debug(TAG, "onResume IS_SANDBOX_MODE = " + com.amazon.device.drm.LicensingService.getAppstoreSDKMode());
            // Asks Amazon for the current user data on every resume. The answer arrives
            // asynchronously through the registered AmazonPurchaseListener.
            PurchasingService.getUserData();
            if (isNeedRestorePurchase()) {
            }
        }

        // The pending alert is cleared before the dialog opens, so the same flag produces at most
        // one dialog. When the session came from a push notification, the flag is left untouched.
        if (SessionState.getInstance().shouldShowPromoAlert() && showPromotionDialog()) {
            if (!SessionState.getInstance().isOpenedFromPush()) {
                SessionState.getInstance().clearAlertPending();
                IntentNavigator.openDiscountDialog(this, 1);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppVisibilityTracker.getInstance().onActivityDestroyed();
        // Dismissal is delayed by one second through mHandler, not done right away.
        hideProgressDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppVisibilityTracker.getInstance().onActivityStopped();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppVisibilityTracker.getInstance().onActivityStarted();
    }

    @Override
    protected void onDestroy() {
        // Releases the Google processor before the activity is torn down. The field is only
        // non-null when Google billing was set up.
        if (mGoogleBillingProcessor != null) {
            mGoogleBillingProcessor.release();
        }

        ActivityStack.getInstance().removeActivity(this);
        Bus.unSubscribe(this);

        if (isNeedReceivePowerOffPress() && mPowerOffPressReceiver != null) {
            unregisterReceiver(mPowerOffPressReceiver);
            mPowerOffPressReceiver = null;
        }

        super.onDestroy();

        // Drops any pending delayed work, such as the progress dismissal, so it cannot run against
        // a destroyed activity.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        // mHomeWatcher is always created in onCreate, so it can be stopped here without a null
        // check.
        mHomeWatcher.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The action-bar home button goes to the parent activity declared for this one,
                // not back through the task history.
                NavUtils.navigateUpFromSameTask(this);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Volume key-down is swallowed when the custom volume screen is enabled, so the system
        // volume does not change. The matching key-up then opens that screen.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
                keyCode == KeyEvent.KEYCODE_VOLUME_UP) && showCustomVolumeScreen()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
                keyCode == KeyEvent.KEYCODE_VOLUME_UP) && showCustomVolumeScreen()) {
            IntentNavigator.openVolume(this);
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results go down a chain that stops at the first taker: the VK SDK if a callback is set,
        // then the Google processor, then the superclass. The share check below runs only when VK
        // did not handle the result.
        if (vkCallbackManager == null || !VKSdk.onActivityResult(requestCode, resultCode, data, vkCallbackManager)) {
            if (mGoogleBillingProcessor == null || !mGoogleBillingProcessor.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }

            // Sharing requests: check the promotion once sharing has returned
            if (requestCode == 105 || requestCode == 104) {
                // Request 105 always triggers the promotion check. Request 104 triggers it on
                // RESULT_OK, or on any result when Twitter is not installed. For example, 104 with
                // RESULT_CANCELED and Twitter installed does not trigger it, but the same result
                // without Twitter does.
                if ((requestCode == 104 && resultCode == Activity.RESULT_OK)
                        || (requestCode == 105)
                        || (requestCode == 104 && !ShareUtils.isTwitterInstalled(this))) {
                    ShareUtils.checkPromotionAfterShare(this);
                }
            }
        }

    }

    /**
     * Scans the weak references in ActivityStack for a live DiscountDialogActivity. A cleared
     * reference yields null, which fails instanceof, and any exception during the scan is treated
     * as "not showing".
     */
    private boolean isDiscountDialogShowing() {
        boolean result = false;
        try {
            for (WeakReference<Activity> activeActivity : ActivityStack.getInstance().getActivities()) {
                if (activeActivity.get() instanceof DiscountDialogActivity) {
                    result = true;
                    break;
                }
            }
        } catch (Exception ignored) {

        }

        return result;
    }

    /**
     * Marks the alert pending for the next onResume unless a discount dialog is already up or the
     * session was opened from push.
     */
    private void handlePromotionToBackground() {
        if (!isDiscountDialogShowing() && !SessionState.getInstance().isOpenedFromPush()) {
            SessionState.getInstance().setAlertPending();
        }
    }

    public void showProgressDialog() {
        if (mProgressDlg != null) mProgressDlg.show(getFragmentManager(), null);
    }

    /**
     * Dismisses one second later on the main thread. If the dialog was never shown, dismiss still
     * runs on the fragment.
     */
    private void hideProgressDialog() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mProgressDlg != null) {
                    mProgressDlg.dismiss();
                }
            }
        }, 1000);
    }

    /**
     * Hook defaulting to true. When it returns true, the volume keys open the app's own volume
     * screen.
     */
    protected boolean showCustomVolumeScreen() {
        return true;
    }

    /**
     * Billing is off by default. Subclasses must return true before startMakeSubscription or the
     * billing branch of startMakePurchase will do anything beyond logging.
     */
    protected boolean isBillingEnabled() {
        return false;
    }

    protected boolean isNeedRestorePurchase() {
        return false;
    }

    protected boolean isNeedReceivePowerOffPress() {
        return false;
    }

    /**
     * Called after either Google or Amazon billing reports that it is ready. The default does
     * nothing.
     */
    protected void handleBillingInitialized() {

    }

    protected BillingServiceType getBillingServiceType() {
        return mBillingServiceType;
    }

    /**
     * An empty set sends no product-data request. The results arrive asynchronously through the
     * Amazon listener.
     */
    protected void loadSkuInfoFromAmazon(Set<String> skuSet) {
        if (AppSettings.isDebugBuild) Logger.debug(TAG, "loadSkuInfoFromAmazon skuSet="+skuSet);
        if (!skuSet.isEmpty()) {
            PurchasingService.getProductData(skuSet);
        }
    }

    /**
     * Acts only when the stored bought flag differs from subscribed. It then sets bought,
     * checked-on-server and success-on-server to the new value, pushes bundle updates and
     * broadcasts SUBSCRIBED, and returns true. For example, stored false with subscribed true
     * writes, broadcasts and returns true; an identical second call returns false and sends
     * nothing.
     */
    private boolean handleIfSubscriptionChanged(String skuId, boolean subscribed) {
        boolean result = false;
        if (BillingPrefs.getInstance().isBought(skuId) != subscribed) {
            BillingPrefs.getInstance().setBought(skuId, subscribed);
            BillingPrefs.getInstance().setCheckedOnServer(skuId, subscribed);
            BillingPrefs.getInstance().setSuccessOnServer(skuId, subscribed);
            BillingHelper.sendBundleUpdates();
            Bus.sendResult(new BusEvent("SUBSCRIBED", new Bundle(), RESULT_OK));
            result = true;
        }
        return result;
    }

    /**
     * Compares isPurchased, not isBought, with subscribed. When they differ, it stores the
     * canceled flag equal to subscribed and returns true.
     */
    private boolean handleIfSubscriptionCanceledByUser(String skuId, boolean subscribed) {
        boolean result = false;
        if (BillingPrefs.getInstance().isPurchased(skuId) != subscribed) {
            BillingPrefs.getInstance().setCanceled(skuId, subscribed);
            result = true;
        }

        return result;
    }

    private void startRestorePurchaseIfNeed() {
        if (isNeedRestorePurchase()) {
            if (mBillingServiceType == BillingServiceType.GOOGLE) {
                if (mGoogleBillingProcessor != null) {
                    // Refreshes the owned-purchase cache from Google before the isSubscribed
                    // checks in checkSubscription read it.
                    mGoogleBillingProcessor.loadOwnedPurchasesFromGoogle();
                    checkSubscription("iap.subscription.1month");
                    checkSubscription("com.marqode.yoga.studio.phone.iap.subscription.1month.d20");
                    checkSubscription("iap.subscription.1year");
                    checkSubscription("com.marqode.yoga.studio.phone.iap.subscription.1year.d20");
                }

                // Caches currency and price for the four subscription SKUs. priceValue is
                // converted through its string form into a Float before it is stored.
                ArrayList<String> skuIds = new ArrayList<>();
                skuIds.add("iap.subscription.1month");
                skuIds.add("com.marqode.yoga.studio.phone.iap.subscription.1month.d20");
                skuIds.add("iap.subscription.1year");
                skuIds.add("com.marqode.yoga.studio.phone.iap.subscription.1year.d20");

                // A null listing or null entries are skipped, leaving earlier cached prices in
                // place.
                List<SkuDetails> items = mGoogleBillingProcessor.getSubscriptionListingDetails(skuIds);
                if (items != null) {
                    for (SkuDetails item : items) {
                        if (item != null) {
                            String productId = item.productId;
                            String productCurrency = item.currency;
                            BillingPrefs.getInstance().setCurrency(productId, productCurrency);
                            BillingPrefs.getInstance().setPrice(productId, Float.valueOf(String.valueOf(item.priceValue)));
                        }
                    }
                }

                // The lifetime SKUs are looked up as one-time purchases, not subscriptions. Each
                // is cached only when Google returns details for it.
                SkuDetails lifetime = mGoogleBillingProcessor.getPurchaseListingDetails("iap.subscription.lifetime");
                if (lifetime != null) {
                    String productId = lifetime.productId;
                    String productCurrency = lifetime.currency;
                    BillingPrefs.getInstance().setCurrency(productId, productCurrency);
                    BillingPrefs.getInstance().setPrice(productId, Float.valueOf(String.valueOf(lifetime.priceValue)));
                }

                SkuDetails lifetimeD20 = mGoogleBillingProcessor.getPurchaseListingDetails("com.marqode.yoga.studio.phone.iap.subscription.lifetime.d20");
                if (lifetimeD20 != null) {
                    String productId = lifetimeD20.productId;
                    String productCurrency = lifetimeD20.currency;
                    BillingPrefs.getInstance().setCurrency(productId, productCurrency);
                    BillingPrefs.getInstance().setPrice(productId, Float.valueOf(String.valueOf(lifetimeD20.priceValue)));
                }
            } else if (mBillingServiceType == BillingServiceType.AMAZON) {

                // The Amazon path requests product data for three SKUs. getPurchaseUpdates(true)
                // asks for the full purchase history, and the answers arrive through the listener.
                final Set<String> skuSet = new HashSet<String>();
                skuSet.add("iap.subscription.1month");
                skuSet.add("iap.subscription.1year");
                skuSet.add("iap.subscription.lifetime");
                loadSkuInfoFromAmazon(skuSet);
                PurchasingService.getPurchaseUpdates(true);
            }
        }

        // Debug-only listing of the subscriptions the Google processor reports as owned.
        if (com.data.AppSettings.debug && mGoogleBillingProcessor != null) {
            List<String> subscriptions = mGoogleBillingProcessor.listOwnedSubscriptions();
            Logger.debug(TAG, "Owned subscriptions size: " + subscriptions.size());
            for (String uid : subscriptions) {
                Logger.debug(TAG, "Owned subscriptions " + uid);
            }
        }
    }

    /**
     * For a subscribed id: if the transaction is not auto-renewing and the SKU is a discount SKU,
     * it records a user cancel and, when that state changed, sends the promo-cancel event. The
     * bought flag is then synced to true. For an unsubscribed id, only discount SKUs are synced to
     * false, and the cancel event is sent on every call.
     */
    private void checkSubscription(String id) {
        //noinspection ConstantConditions
        boolean isThere = mGoogleBillingProcessor.isSubscribed(id);
        if (isThere) {
            TransactionDetails details = mGoogleBillingProcessor.getSubscriptionTransactionDetails(id);
            if (details != null && !details.purchaseInfo.parseResponseData().autoRenewing) {
                if (BillingHelper.isDiscountSubscription(id)) {
                    if (handleIfSubscriptionCanceledByUser(id, true)) {
                        MiscBus.cancelPromoSubscription(id);
                    }
                }
            }

            if (com.data.AppSettings.debug) {
                Logger.debug(TAG, id + " is subscribed"
                );
            }

            handleIfSubscriptionChanged(id, true);

        } else {
            if (com.data.AppSettings.debug) {
                Logger.debug(TAG, id + " is not subscribed");
            }
            if (BillingHelper.isDiscountSubscription(id)) {
                handleIfSubscriptionChanged(id, false);
                MiscBus.cancelPromoSubscription(id);
            }
        }
    }

    /**
     * Starts a subscription flow on whichever service onCreate or onBillingInitialized chose. With
     * billing disabled or no service type, it only logs and returns.
     */
    protected void startMakeSubscription(String skuProductId) {
        if (isBillingEnabled()) {
            if (mBillingServiceType == null) {
                if (AppSettings.isDebugBuild)
                    Logger.error(TAG, "startMakeSubscription error: mBillingServiceType is null");
                return;
            }
            switch (mBillingServiceType) {
                case GOOGLE:
                    mGoogleBillingProcessor.subscribe(this, skuProductId);
                    break;
                case AMAZON:

                    if (AppSettings.isDebugBuild)
                        Logger.debug(TAG, "startMakeSubscription start billing via amazon");
                    final RequestId requestId = PurchasingService.purchase(skuProductId);
                    if (AppSettings.isDebugBuild)
                        Logger.debug(TAG, "startMakeSubscription requestId = " + requestId);
                    break;
            }
        } else {
            if (AppSettings.isDebugBuild)
                Logger.error(TAG, "startMakeSubscription error: billing in not enabled");
            new IllegalAccessException("startMakeSubscription error. should override isBillingEnabled() (need return true) in your activity");
        }
    }

    protected void startMakePurchase(String skuProductId) {
        startMakePurchase(skuProductId, true);
    }

    /**
     * With inApp true, the default from the one-argument overload, no billing call is made and the
     * subscription screen opens instead. Only inApp false goes to Google or Amazon directly.
     */
    protected void startMakePurchase(String skuProductId, boolean inApp) {
        if (AppSettings.isDebugBuild)
            Logger.debug(TAG, "startMakePurchase skuId=" + skuProductId);
        if (inApp) {
            if (AppSettings.isDebugBuild)
                Logger.debug(TAG, "startMakePurchase start subscription");
            IntentNavigator.openSubscription(this);
        } else {
            if (isBillingEnabled()) {
                if (mBillingServiceType == null) {
                    if (AppSettings.isDebugBuild)
                        Logger.error(TAG, "startMakePurchase error: mBillingServiceType is null");
                    return;
                }

                switch (mBillingServiceType) {
                    case GOOGLE:
                        // The Google purchase starts only when the processor exists and its isInitialized()
                        // check passes. Otherwise it is only logged.
                        if (mGoogleBillingProcessor != null && mGoogleBillingProcessor.isInitialized()) {
                            if (AppSettings.isDebugBuild)
                                Logger.debug(TAG, "startMakePurchase start billing via google");
                            mGoogleBillingProcessor.purchase(this, skuProductId);
                        } else {
                            if (AppSettings.isDebugBuild)
                                Logger.debug(TAG, "startMakePurchase could not make purchase via google");
                        }
                        break;
                    case AMAZON:

                        if (AppSettings.isDebugBuild)
                            Logger.debug(TAG, "startMakePurchase start billing via amazon");
                        // The Amazon purchase result arrives asynchronously through
                        // AmazonPurchaseListener, which calls back into onAmazonPurchaseSuccess on
                        // success. Here only the request id is logged.
                        final RequestId requestId = PurchasingService.purchase(skuProductId);
                        if (AppSettings.isDebugBuild)
                            Logger.debug(TAG, "startMakePurchase requestId = " + requestId);
                        break;
                }
            } else {
                if (AppSettings.isDebugBuild)
                    Logger.error(TAG, "startMakePurchase error: billing in not enabled");
                new IllegalAccessException("startMakePurchase error. should override isBillingEnabled() (need return true) in your activity");
            }
        }
    }

    protected BillingProcessor getBillingProcessor() {
        return mGoogleBillingProcessor;
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // PurchaseHandler records the purchase before the broadcast below, so subscribers re-check
        // state that is already updated.
        PurchaseHandler.handleOnProductPurchased(this, productId, details, getFragmentManager());
        // Screens that depend on a subscription check it again once a purchase is recorded.
        Bus.sendResult(new BusEvent("SUBSCRIBED", new Bundle(), RESULT_OK));
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // Restored history is handed to PurchaseHandler only when the Google processor exists.
        if (mGoogleBillingProcessor != null) {
            PurchaseHandler.handleOnPurchaseHistoryRestored(mGoogleBillingProcessor, this);
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        PurchaseHandler.handleOnBillingError(errorCode, error);
    }

    @Override
    public void onBillingInitialized() {
        // Google readiness fixes the service type as GOOGLE and reruns the restore now that the
        // processor can answer queries. It then notifies PurchaseHandler and finally the subclass
        // hook.
        mBillingServiceType = BillingServiceType.GOOGLE;
        startRestorePurchaseIfNeed();
        PurchaseHandler.handleOnBillingInitialized();
        handleBillingInitialized();
    }

    @Override
    public void onAmazonBillingInitialized() {
        // Amazon readiness only calls the subclass hook; no restore runs here.
        handleBillingInitialized();
    }

    @Override
    public void onAmazonPurchaseSuccess(String sku) {
        // Broadcasts SUBSCRIBED for any Amazon purchase. Level products also open the levels
        // bundle dialog.
        Bus.sendResult(new BusEvent("SUBSCRIBED", new Bundle(), RESULT_OK));
        if (BillingHelper.isLevelProduct(sku)) {
            BillingHelper.showLevelsBundleDialog(this);
        }
    }

    @BusEvent.Subscribe(type = "PROMOTION_END")
    public void onPromotion(final BusEvent busEvent) {
        if (com.data.AppSettings.debug) {
            Logger.debug(TAG, "OnPromotion end, try show finish dialog");
        }

        // Opens the discount dialog on the activity at the top of the stack, not on this one, and
        // only if one is not already showing.
        if (!isDiscountDialogShowing()) {
            IntentNavigator.openDiscountDialog(ActivityStack.getInstance().getTopActivity(), 3);
        }
    }

    @BusEvent.Subscribe(type = "PARSING_ERROR")
    public void onParsingError(final BusEvent busEvent) {
        // Only the activity at the top of the stack shows the error, using the "error" string from
        // the event bundle.
        if (ActivityStack.getInstance().getTopActivity() == this) {
            String error = busEvent.bundleOutput.getString("error");
            ConfirmDialog errorDialog = new ConfirmDialog();
            errorDialog.setTitle(getString(R.string.error_text));
            errorDialog.setMessage(error);
            errorDialog.setPositiveButton(getString(R.string.ok), null);
            errorDialog.show(getFragmentManager(), null);
        }
    }

    @BusEvent.Subscribe(type = "UPGRADE_APPLICATION")
    public void onNeedUpgradeApplication(final BusEvent busEvent) {
        if (ActivityStack.getInstance().getTopActivity() == this) {
            // Reuses the shared dialog: an existing one is dismissed before being reconfigured and
            // shown again.
            if (alertDialogFragment != null) {
                alertDialogFragment.dismiss();
            } else {
                alertDialogFragment = new ConfirmDialog();
            }
            alertDialogFragment.setTitle(getString(R.string.alert));
            alertDialogFragment.setMessage(getString(R.string.upgrade_application));

            alertDialogFragment.setPositiveButton(getString(R.string.go_to_store), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK lets the store listing open as its own task outside this activity's
                    // back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("market://details?id=com.marqode.yogaplus"));
                    startActivity(intent);
                }
            });
            alertDialogFragment.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialogFragment.show(getFragmentManager(), null);
        }
    }

    @BusEvent.Subscribe(type = "SHOW_NOTIFICATION_DIALOG")
    public void showNotificationDialog(BusEvent busEvent) {
        // The entity must be present and this activity must be on top. A reused dialog is
        // dismissed before the type check, so an unsupported entity type leaves no dialog showing.
        final NotificationEntity entity = busEvent.bundleOutput.getParcelable("notification_entity");
        if (entity != null && ActivityStack.getInstance().getTopActivity() == this) {
            String description;
            String buttonText;

            if (alertDialogFragment != null) {
                alertDialogFragment.dismiss();
            } else {
                alertDialogFragment = new ConfirmDialog();
            }

            // Types 7 and 4 use the class text and type 6 uses the course text. Both messages
            // embed the entity URL, and any other type returns without showing anything.
            if (entity.isEntityType7() || entity.isEntityType4()) {
                description = getString(R.string.we_have_new_class_dialog_description, entity.getUrl());
                buttonText = getString(R.string.go_to_class);
            } else if (entity.isEntityType6()) {
                description = getString(R.string.we_have_new_course_dialog_description, entity.getUrl());
                buttonText = getString(R.string.go_to_course);
            } else {
                return;
            }

            alertDialogFragment.setTitle(getString(R.string.alert));
            alertDialogFragment.setMessage(description);
            alertDialogFragment.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startIntent(entity);
                }
            });
            alertDialogFragment.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialogFragment.show(getFragmentManager(), null);
        }
    }

    /**
     * Turns the notification into a params string and reopens LaunchActivity with it under
     * "data_string".
     */
    private void startIntent(NotificationEntity entity) {
        final String params = GcmHelper.getNotificationParams(this, entity);
        Intent intent = new Intent(this, LaunchActivity.class);
        intent.putExtra("data_string", params);
        startActivity(intent);
    }

    /**
     * The stored callback lets the next onActivityResult hand the VK login result to the VK SDK.
     */
    public void onStartSharingViaVK(VKCallback<VKAccessToken> vkCallbackManager) {
        this.vkCallbackManager = vkCallbackManager;
    }

    @Override
    public void onScreenOff() {
        handlePromotionToBackground();
    }
}
