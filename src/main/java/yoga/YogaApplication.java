/*
 * Sets up the process-wide services at start-up, then stays reachable through static getters.
 * attachBaseContext records the singleton. onCreate then initialises the data settings,
 * preferences, TransportSdk, the image loader, DownloadManager and VKSdk in that order, and
 * finally subscribes the request processors to Bus; onTerminate unsubscribes them. As a
 * JsonHttpClient.ErrorListener, it turns server replies into bus events that ask for login,
 * registration or an upgrade, or that report a parse error.
 */
package yoga;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.imageloader.core.url.UrlEncoder;
import com.marqode.yogaplus.R;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renvanix.TransportSdk;
import com.renvanix.http.JsonHttpClient;
import com.vk.sdk.VKSdk;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.config.AppSettings;
import yoga.config.ServerConfig;
import yoga.download.DownloadManager;
import yoga.processor.CPUProcessor;
import yoga.processor.DownloadProcessor;
import yoga.processor.GoalProcessor;
import yoga.processor.LoadProcessor;
import yoga.processor.MessageProcessor;
import yoga.processor.MusicProcessor;
import yoga.processor.NotificationProcessor;
import yoga.processor.PoseProcessor;
import yoga.processor.PracticeProcessor;
import yoga.processor.ProxyProcessor;
import yoga.processor.RegisterProcessor;
import yoga.processor.ShareProcessor;
import yoga.processor.SubscriptionProcessor;
import yoga.processor.TransitionProcessor;
import yoga.processor.UploadProcessor;
import yoga.event.UnlockManager;
import yoga.util.AppUtils;
import yoga.util.DeviceInfo;
import yoga.util.Logger;
import yoga.util.analytics.AnalyticsTracker;
import yoga.util.bus.AccountBusEvents;

import app.prefs.PrefsRegistry;

/**
 * The Application named in the manifest: it joins the parts that nothing else starts.
 */
public class YogaApplication extends Application implements JsonHttpClient.ErrorListener {
    private static final String TAG = YogaApplication.class.getSimpleName();
    /**
     * Null until attachBaseContext runs, so every static getter that returns it gives null before
     * then.
     */
    private static YogaApplication instance;
    /**
     * Kept so onTerminate can unsubscribe exactly the objects onCreate subscribed.
     */
    private Object[] processors;
    /**
     * There is one tracker per Application; getAnalyticsTracker, getTracker and getAnalytics all
     * return this same object.
     */
    private final AnalyticsTracker analyticsTracker = new AnalyticsTracker();

    public static YogaApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * An alias of getAppContext: both return the Application itself, which is a Context.
     */
    public static Context getContext() {
        return getAppContext();
    }

    /**
     * A static field, so it exists as soon as the class is loaded, before any lifecycle callback
     * runs.
     */
    private static final UnlockManager unlockManager = new UnlockManager();

    public static UnlockManager getUnlockManager() {
        return unlockManager;
    }

    /**
     * Level locks may have changed: pose lists reload and show them again.
     */
    public static void onUnlockStateChanged() {
        // Because it goes through Bus.sendResult, subscribers run later on the main thread, not
        // inside this call.
        Bus.sendResult(new BusEvent("POSES_UPDATED", new Bundle(), Activity.RESULT_OK));
    }

    /**
     * The app went to background (AppVisibilityTracker, on the bus thread); the unlock manager,
     * the sync and the player are told right after.
     */
    public static void onEnterBackground() {
        Logger.debug(TAG, "onEnterBackground");
    }

    /**
     * Returns the library singleton; using it to load images needs the init that onCreate
     * performs.
     */
    public static ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    /**
     * The app's parts as one component: its trackers are the application's own.
     */
    public static YogaApplication getComponent() {
        return instance;
    }

    public AnalyticsTracker getAnalyticsTracker() {
        return analyticsTracker;
    }

    public AnalyticsTracker getTracker() {
        return analyticsTracker;
    }

    public AnalyticsTracker getAnalytics() {
        return analyticsTracker;
    }

    public static String getVersionName() {
        return AppUtils.getVersionName();
    }

    /**
     * Returns the same value as getVersionName, which forwards to AppUtils.
     */
    public static String getAppVersion() {
        return getVersionName();
    }

    public static String getDeviceName() {
        return DeviceInfo.getDeviceModel();
    }

    /**
     * Returns the DownloadManager singleton, which onCreate first touches on the main thread.
     */
    public static DownloadManager getAwsClient() {
        return DownloadManager.getInstance();
    }

    /**
     * The instance is known from the moment it has a context: the manifest's receivers and
     * providers may be created before onCreate.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // com.data.AppSettings is the data library's own settings class, separate from the
        // imported yoga.config.AppSettings used on the lines below.
        com.data.AppSettings.init("YOGA", "yoga.data.provider.YogaProvider", false, true, this, null);
        PrefsRegistry.init(this);
        // One ServerConfig, built from the server_url string resource with the path api/, is
        // passed twice to TransportSdk.init.
        ServerConfig serverConfig = new ServerConfig("default", getString(R.string.server_url), "api/");
        TransportSdk.init(AppSettings.DEBUG, false, this, serverConfig, serverConfig, this, null);
        // Disk-cache files are named after an image's cache key (its URL without the user's
        // api_key and user_id), the key ShareUtils and ImageLoaderHelper look them up by.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator() {
                    @Override
                    public String generate(String imageUri) {
                        // Example: URLs ending ?api_key=K&size=2 and ?size=2 give the same key, so
                        // both map to one cached file named after that key's hash.
                        return super.generate(UrlEncoder.encode(imageUri));
                    }
                }).build());
        // DownloadManager's handler binds to the thread that first touches it: the main one.
        DownloadManager.getInstance();
        VKSdk.initialize(this);
        // Fifteen processors are created once; the array keeps them for onTerminate.
        processors = new Object[]{new RegisterProcessor(), new LoadProcessor(), new GoalProcessor(), new PracticeProcessor(),
                new PoseProcessor(), new TransitionProcessor(), new ShareProcessor(), new SubscriptionProcessor(), new NotificationProcessor(),
                new MessageProcessor(), new MusicProcessor(), new UploadProcessor(), new DownloadProcessor(), new ProxyProcessor(), new CPUProcessor()};
        for (Object processor : processors) {
            // Bus.subscribe caches each processor's annotations, and addIfAbsent keeps a repeated
            // subscribe from adding it twice.
            Bus.subscribe(processor);
        }
    }

    /** Only test hosts end an Application: its processors leave the bus with it. */
    @Override
    public void onTerminate() {
        // Removes the same objects onCreate subscribed, before the framework's own termination
        // step.
        for (Object processor : processors) {
            Bus.unSubscribe(processor);
        }
        super.onTerminate();
    }

    @Override
    public void onInvalidToken() {
        // An invalid token and an invalid API key are handled the same way: both request a new
        // login.
        AccountBusEvents.requestLogin();
    }

    @Override
    public void onInvalidApiKey() {
        AccountBusEvents.requestLogin();
    }

    @Override
    public void onUpgradeRequired() {
        AccountBusEvents.upgradeApplication();
    }

    @Override
    public void onUserNotFound() {
        // A missing user leads to registration rather than to login.
        AccountBusEvents.requestRegister();
    }

    @Override
    public void onServerError(String errorMessage) {
        // Only logged: no bus event is sent, so no screen hears of it.
        Logger.error(TAG, "server error: " + errorMessage);
    }

    @Override
    public void onParseError(String response) {
        // The raw response goes to subscribers under the key "error" in a PARSING_ERROR result. It
        // is sent with RESULT_OK and delivered on the main thread.
        Bundle out = new Bundle();
        out.putString("error", response);
        Bus.sendResult(new BusEvent("PARSING_ERROR", out, Activity.RESULT_OK));
    }
}
