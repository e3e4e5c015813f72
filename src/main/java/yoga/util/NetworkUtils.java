/*
 * Static connectivity helpers built on ConnectivityManager's NetworkInfo and the Java network
 * interface list. They report whether an active network is connected, give a short label for its
 * type, and return the first non-loopback IPv4 address found on the device's interfaces.
 */
package yoga.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import yoga.config.AppSettings;

public class NetworkUtils {

    private static final String tag = NetworkUtils.class.getSimpleName();
    private static final boolean debug = AppSettings.isDebugBuild;

    public static boolean isNetworkConnected(Context ctx) {

        // A null context or a missing connectivity service gives false instead of an exception.
        if (ctx != null) {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                return activeNetwork != null && activeNetwork.isConnected();
            }
        }
        return false;
    }

    public static String getNetworkType(Context context) {
        // Unlike isNetworkConnected, this method does not check the context or the manager for
        // null.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // "?" remains for connected networks that are neither Wi-Fi nor mobile, and for mobile
        // subtypes not listed below. "-" means there is no connected network.
        String _networkType = "?";

        if (ni != null && ni.isConnected()) {
            int type = ni.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                _networkType = "WIFI";
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                int subType = ni.getSubtype();
                // Mobile subtypes are grouped into generation labels, and only LTE maps to "4G".
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        _networkType = "2G";
                        break;

                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        _networkType = "3G";
                        break;

                    case TelephonyManager.NETWORK_TYPE_LTE:
                        _networkType = "4G";
                        break;
                }
            }
        } else {
            _networkType = "-";
        }

        return _networkType;
    }

    public static String getLocalIpAddress() {
        try {
            // Interfaces are scanned in the order the system lists them and the first match is
            // returned, so on devices with several interfaces that order picks the address.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Loopback and IPv6 addresses are skipped.
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception e) {
            if (debug) {
                Logger.error(tag, "getLocalIpAddress error: " + e.toString());
            }
        }
        // An empty string means no address was found or the scan threw; errors are logged only in
        // debug builds.
        return "";
    }
}
