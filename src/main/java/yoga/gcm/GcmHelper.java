/*
 * Static helpers for push registration. isPlayServicesAvailable checks that Google Play services
 * can be used. register gets a device token for the app's sender id and stores it together with
 * the current versionName. needsRegistration compares these stored values, and the
 * server-registration flag, with the current state to decide whether to register again.
 * getNotificationParams builds a query string of type and id for notifications about practices and
 * goals.
 */
package yoga.gcm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import yoga.AppConstants;
import app.prefs.GeneralPrefs.GeneralKey;
import app.prefs.PrefsRegistry;
import yoga.config.AppSettings;
import yoga.gcm.notification.NotificationEntity;
import yoga.util.Logger;

public class GcmHelper {

    private static final String TAG = GcmHelper.class.getSimpleName();
    private static final boolean DEBUG = AppSettings.isDebugBuild;

    public static boolean isPlayServicesAvailable(Context context) {
        int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // Any status other than SUCCESS gives false. The recoverable check only affects whether a
        // debug log is written.
        boolean isSupported = true;
        if (!(statusCode == ConnectionResult.SUCCESS)) {
            if (!GooglePlayServicesUtil.isUserRecoverableError(statusCode) && DEBUG) {
                Logger.error(TAG, "This device is not supported.");
            }
            isSupported = false;
        }
        return isSupported;
    }

    public static String register(Context context) throws IOException {
        // This is a blocking network call that throws IOException on failure, and nothing is
        // stored in that case.
        String newDeviceToken = GoogleCloudMessaging.getInstance(context)
                .register(AppConstants.GCM_SENDER_ID);
        if (DEBUG)
            Logger.debug(TAG, "register newDeviceToken=" + newDeviceToken);
        // The token and version are saved in one edit, so needsRegistration can later detect an
        // app update.
        PrefsRegistry.general.edit()
                .put(GeneralKey.DEVICE_TOKEN, newDeviceToken)
                .put(GeneralKey.DEVICE_TOKEN_REGISTERED_ON_VERSION, getAppVersion(context)).commit();
        return newDeviceToken;
    }

    /**
     * Example: a token stored with version 1.2 while the app now reports 1.3 gives true. The same
     * token with the same version and the server flag set gives false.
     */
    public static boolean needsRegistration(Context context) {

        String registeredDeviceToken = PrefsRegistry.general.getStringValue(
                GeneralKey.DEVICE_TOKEN, null);
        boolean gcmRegisteredOnServer = PrefsRegistry.general.getBoolean(
                GeneralKey.GCM_REGISTERED_ON_SERVER, false);
        // A missing token, or a server flag that is not set yet, needs registration no matter
        // which version is stored.
        if (TextUtils.isEmpty(registeredDeviceToken) || !gcmRegisteredOnServer) {
            return true;
        }
        // Check if app was updated; if so then need to register
        final String registeredVersion = PrefsRegistry.general.getStringValue(
                GeneralKey.DEVICE_TOKEN_REGISTERED_ON_VERSION, null);
        if (TextUtils.isEmpty(registeredVersion) || !getAppVersion(context).equals(registeredVersion)) {
            return true;
        }
        return false;
    }

    private static String getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // Comes from the installed package info, so it changes only when the app is updated.
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is expected to exist, so the checked exception is turned into
            // an unchecked one.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Generate string of params for this type of notification
     *
     * @param entity - notification object
     * @return - params for this notification, or an empty string
     */
    public static String getNotificationParams(Context context, NotificationEntity entity) {
        // Other types return this empty string. Example: a type-7 entity with id 42 gives
        // type=4&id=42, because types 7 and 4 share the same prefix.
        String result = "";
        if (entity.isEntityType7() || entity.isEntityType4()) {
            result = "type=4" + "&id=" + entity.getId();
        } else if (entity.isEntityType6()) {
            result = "type=6" + "&id=" + entity.getId();
        }
        return result;
    }
}
