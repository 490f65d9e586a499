/*
 * Classifies the device's current connectivity and resolves HTTP redirect targets. getNetworkType
 * is the main entry. It asks isNetworkAvailable, which relies on getNetworkCapabilityType, whether
 * a usable transport is active, and returns "WIFI" when isWifiConnected agrees. Otherwise it falls
 * to getMobileNetworkType, which maps the active network's radio subtype to "2G", "3G", "4G", "5G"
 * or "NULL". Capability checks use the NetworkCapabilities API from Android M onward, and the
 * older NetworkInfo API below M or when no listed transport matches. isRedirectCode and
 * resolveRedirectUrl let the upload response handler follow redirect replies.
 */
package app.events.upload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.log.Logger;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NetworkUtils {

    /**
     * Only "wifi", "mobile", "ethernet" and "vpn" count as usable, so "bluetooth" and "none" give
     * false, as does a null manager.
     */
    public static boolean isNetworkAvailable(ConnectivityManager connectivityManager) {
        if (connectivityManager != null) {
            String networkState = getNetworkCapabilityType(connectivityManager);
            Logger.logMessage("NetworkUtils", "NetworkCapabilities type: " + networkState);
            return networkState.equals("wifi") || networkState.equals("mobile") || networkState.equals("ethernet") || networkState.equals("vpn");
        }
        Logger.logMessage("NetworkUtils", "connectivityManager 为空！");
        return false;
    }

    /**
     * Returns "NULL", "WIFI", "2G", "3G", "4G" or "5G". Any exception during detection is logged,
     * and the label is then "NULL" unless the mobile lookup already set one.
     */
    public static String getNetworkType(final Context context) {
        String netType = "NULL";
        try {

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                // Availability is checked before wifi, so a network with no usable transport
                // reports "NULL" even when a wifi record exists.
                if (!isNetworkAvailable(cm)) {
                    // 网络不可用
                    Logger.logMessage("NetworkUtils", "网络不可用！");
                    return "NULL";
                } else if (isWifiConnected(cm)) {
                    // 目前为wifi网络
                    Logger.logMessage("NetworkUtils", "目前为 WIFI 网络");
                    return "WIFI";
                }
            }

            // 如果是移动网络 或 无法检测当前网络
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            netType = getMobileNetworkType(context, tm, cm);
            Logger.logMessage("NetworkUtils", "当前移动网络：" + netType);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return netType;
    }


    /**
     * Only 301, 302 and 307 count as redirects; other 3xx codes go down the handler's ordinary
     * response path.
     */
    public static boolean isRedirectCode(int responseCode) {
        return responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == 307;
    }

    /**
     * Takes the target from the Location header, trying the exact name first and then lowercase.
     * Returns null when the connection or source URL is missing or neither header is present.
     */
    public static String resolveRedirectUrl(HttpURLConnection connection, String fromUrl)
            throws MalformedURLException {

        if (connection != null && !TextUtils.isEmpty(fromUrl)) {
            String toUrl = connection.getHeaderField("Location");
            if (TextUtils.isEmpty(toUrl)) {
                toUrl = connection.getHeaderField("location");
            }

            if (TextUtils.isEmpty(toUrl)) {
                return null;
            }

            if (!toUrl.startsWith("http://") && !toUrl.startsWith("https://")) {
                URL url = new URL(fromUrl);
                toUrl = url.getProtocol() + "://" + url.getHost() + toUrl;
            }
            return toUrl;
        }

        return null;
    }

    /**
     * Returns "wifi", "ethernet", "vpn", "mobile", "bluetooth" or "none". Transports are tested in
     * this order, so a network that has both wifi and vpn reports "wifi".
     */
    public static String getNetworkCapabilityType(ConnectivityManager cm) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = cm.getActiveNetwork();
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);

            // On M and above, a null capability set returns "none" directly, and the legacy lookup
            // is skipped.
            if (capabilities == null) {
                return "none";
            }

            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "wifi";
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return "ethernet";
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return "vpn";
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return "mobile";
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                return "bluetooth";
            }
        }

        // Reached below M, or on M and above when the active network has none of the listed
        // transports.
        return getActiveNetworkType(cm);
    }

    /**
     * 获取当前激活的网络类型
     */
    public static String getActiveNetworkType(ConnectivityManager cm) {
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that exists but is not connected reports "none". WiMAX is grouped with wifi,
        // and the mobile variants with mobile.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            switch (activeNetwork.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    return "mobile";
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_WIMAX:
                    return "wifi";
                case ConnectivityManager.TYPE_ETHERNET:
                    return "ethernet";
                case ConnectivityManager.TYPE_BLUETOOTH:
                    return "bluetooth";
                case ConnectivityManager.TYPE_VPN:
                    return "vpn";
                default:
                    break;
            }
        }

        return "none";
    }

    /**
     * Below M, a wifi network that is still connecting also counts. On M and above, only an active
     * network with the wifi transport counts.
     */
    @SuppressLint("WrongConstant")
    public static boolean isWifiConnected(ConnectivityManager cm) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = cm.getActiveNetwork();
            if (network != null) {
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                if (capabilities != null) {
                    return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                }
            }
            return false;
        } else {
            NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return wifiNetwork != null && wifiNetwork.isConnectedOrConnecting();
        }
    }

    /**
     * Reads the radio subtype and its name from the active NetworkInfo. With no manager or no
     * active network, the subtype stays 0 and the name stays null, which reaches the default
     * branch and yields "NULL".
     */
    public static String getMobileNetworkType(Context context, final TelephonyManager tm, ConnectivityManager cm) {
        int networkType = 0;
        String networkSubtypeName = null;
        if (cm != null) {
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                networkType = activeNetworkInfo.getSubtype();
                networkSubtypeName = activeNetworkInfo.getSubtypeName();
            }
        }
        Logger.logMessage("NetworkUtils", "networkType：" + networkType + ", networkSubtypeName: " + networkSubtypeName);
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_CDMA://电信的2g
            case TelephonyManager.NETWORK_TYPE_EDGE://移动和联通的2g
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GPRS://联通的2g
            case TelephonyManager.NETWORK_TYPE_GSM:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_EVDO_0: //电信的3g
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_B: //电信的3g
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            // The raw value 19 has no named constant here and is grouped with LTE as 4G.
            case 19: //反射 TelephonyManager.NETWORK_TYPE_LTE_CA
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            // Unknown subtypes fall back to the subtype name, compared ignoring case. "TD-SCDMA",
            // "WCDMA" or "CDMA2000" report 3G; anything else, including a null name, reports
            // "NULL".
            default:
                //中国移动  国际码
                if ("TD-SCDMA".equalsIgnoreCase(networkSubtypeName)
                        || "WCDMA".equalsIgnoreCase(networkSubtypeName)//中国联通  国际码
                        || "CDMA2000".equalsIgnoreCase(networkSubtypeName))//中国电信  国际码
                {
                    return "3G";
                } else {
                    return "NULL";
                }
        }
    }
}
