/*
 * Static helpers that read the app name, the installed version name and whether posting
 * notifications is allowed, all through the application context. The notification check calls
 * AppOpsManager members found by reflection, and its wrapper turns any failure into a permissive
 * answer.
 */
package yoga.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.marqode.yogaplus.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import yoga.YogaApplication;

public class AppUtils {

    public static String getAppName () {
        return YogaApplication.getAppContext().getResources().getString(R.string.app_name);
    }

    /**
     * Returns an empty string instead of failing when the package lookup throws.
     */
    public static String getVersionName () {
        String versionName = "";
        try {
            versionName = YogaApplication.getAppContext().getPackageManager().getPackageInfo(YogaApplication.getAppContext().getPackageName(), 0).versionName;
        } catch (Exception e){}
        return versionName;
    }

    /**
     * Defaults to true: if the reflective check throws, or the AppOpsManager class cannot be
     * loaded on the running platform, notifications are reported as allowed.
     */
    public static boolean isNotificationsAllowed () {
        boolean allowed = true;
        try {
            allowed = checkPostNotificationOp(YogaApplication.getAppContext());
        } catch (Exception | java.lang.NoClassDefFoundError e){}
        return allowed;
    }

    /**
     * Looks up the op code and checkOpNoThrow for this app's uid and package, and returns true
     * only when the mode equals MODE_ALLOWED; any reflection failure is printed and yields false.
     */
    public static boolean checkPostNotificationOp(Context context) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsManagerClass = null;
        try {
            // checkOpNoThrow and OP_POST_NOTIFICATION are hidden, so they are looked up by reflection
            appOpsManagerClass = Class.forName(AppOpsManager.class.getName());

            Method checkOpNoThrowMethod = appOpsManagerClass.getMethod("checkOpNoThrow", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
            Field opPostNotificationValue = appOpsManagerClass.getDeclaredField("OP_POST_NOTIFICATION");

            // The field is static, so the object passed to get is ignored; the boxed result is
            // unboxed to the op code.
            int value = (int) opPostNotificationValue.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(appOpsManager, new Object[]{value, uid, pkg}) == AppOpsManager.MODE_ALLOWED);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }
}
