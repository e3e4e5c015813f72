/*
 * Reads device and locale facts: Android ID, OS release, manufacturer and model, language,
 * country, time zone and free space on the data partition. Most getters catch any exception and
 * then return an empty string instead of failing.
 */
package yoga.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import java.util.Locale;
import java.util.TimeZone;

import yoga.config.AppSettings;

public class DeviceInfo {
    private static final String tag = DeviceInfo.class.getSimpleName();
    private static final boolean debug = AppSettings.isDebugBuild;

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getOsVersion() {
        String ret = "";
        try {
            ret = android.os.Build.VERSION.RELEASE;
        } catch (Exception e) {
        }
        return ret;
    }

    public static String getDeviceModel() {
        String ret = "";
        try {
            ret = Build.MANUFACTURER + " " + android.os.Build.MODEL;
        } catch (Exception e) {
        }
        return ret;
    }

    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Country comes from the resource configuration's locale, while getLanguageCode and
     * getDisplayLanguage use the JVM default locale, and the two can differ.
     */
    public static String getCountryCode(Context ctx) {
        String countryCode = "";
        try {
            countryCode = ctx.getResources().getConfiguration().locale.getCountry();
        } catch (Exception ignore) {
        }
        return countryCode;
    }

    public static String getDisplayLanguage() {
        String displayLanguage = "";
        try {
            displayLanguage = Locale.getDefault().getDisplayLanguage();
        } catch (Exception ignore) {
        }
        return displayLanguage;
    }

    public static String getTimeZoneName() {
        String timeZone = "";
        try {
            // The false argument gives the short name in standard time, ignoring daylight saving.
            timeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        } catch (Exception ignore) {
        }
        return timeZone;
    }

    public static long getAvailableStorageMb() {
        long res = -1;
        try {
            long availSize = 0;

            // restat refreshes the figures before they are read.
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            stat.restat(Environment.getDataDirectory().getPath());
            long availBlocks = stat.getAvailableBlocks();
            long blockSize = stat.getBlockSize();

            // Both factors are long, so the product does not overflow: 500000 blocks of 4096 bytes
            // give 2048000000 bytes, returned as 1953 MB.
            availSize = availBlocks * blockSize;

            res = availSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On failure res stays -1, and integer division turns that into 0.
        return res / 1024 / 1024;
    }

}
