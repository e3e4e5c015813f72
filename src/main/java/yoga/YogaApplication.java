package yoga;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.marqode.yogaplus.R;
import com.renvanix.TransportSdk;
import com.renvanix.http.JsonHttpClient;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.config.AppSettings;
import yoga.config.ServerConfig;
import yoga.event.UnlockManager;
import yoga.util.Logger;
import yoga.util.bus.AccountBusEvents;

import app.prefs.PrefsRegistry;

/**
 * The Application named in the manifest: it joins the parts that nothing else starts.
 */
public class YogaApplication extends Application implements JsonHttpClient.ErrorListener {
    private static final String TAG = YogaApplication.class.getSimpleName();
    private static YogaApplication instance;

    public static YogaApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static Context getContext() {
        return getAppContext();
    }

    public static Context d() {
        return getAppContext();
    }

    public static Context e() {
        return getAppContext();
    }

    private static final UnlockManager unlockManager = new UnlockManager();

    public static UnlockManager getUnlockManager() {
        return unlockManager;
    }

    /**
     * Level locks may have changed: pose lists reload and show them again.
     */
    public static void onUnlockStateChanged() {
        Bus.sendResult(new BusEvent("POSES_UPDATED", new Bundle(), Activity.RESULT_OK));
    }

    /**
     * The app went to background (AppVisibilityTracker, on the bus thread); the unlock manager,
     * the sync and the player are told right after.
     */
    public static void onEnterBackground() {
        Logger.debug(TAG, "onEnterBackground");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        com.data.AppSettings.init("YOGA", "yoga.data.provider.YogaProvider", false, true, this, null);
        PrefsRegistry.init(this);
        ServerConfig serverConfig = new ServerConfig("default", getString(R.string.server_url), "api/");
        TransportSdk.init(AppSettings.DEBUG, false, this, serverConfig, serverConfig, this, null);
    }

    @Override
    public void onInvalidToken() {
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
        AccountBusEvents.requestRegister();
    }

    @Override
    public void onServerError(String errorMessage) {
        Logger.error(TAG, "server error: " + errorMessage);
    }

    @Override
    public void onParseError(String response) {
        Bundle out = new Bundle();
        out.putString("error", response);
        Bus.sendResult(new BusEvent("PARSING_ERROR", out, Activity.RESULT_OK));
    }
}
