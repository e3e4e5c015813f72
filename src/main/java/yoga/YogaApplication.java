package yoga;

import android.app.Application;
import android.content.Context;

import app.prefs.PrefsRegistry;

/**
 * The Application named in the manifest: it joins the parts that nothing else starts.
 */
public class YogaApplication extends Application {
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

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        com.data.AppSettings.init("YOGA", "yoga.data.provider.YogaProvider", false, true, this, null);
        PrefsRegistry.init(this);
    }
}
