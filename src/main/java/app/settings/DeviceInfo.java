/*
 * Holds device, app and network facts in static fields shared across the process. init fills them
 * from a Context using DeviceUtils, the package manager, the telephony service and
 * ReflectionHelper, and the getters then return those stored values. The hashed identity, unique
 * id and advertising id are read lazily from the identity object on first request, so init or
 * refreshIdentity must run before them. resolveNetworkType rewrites wifi each time it runs.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import app.analytics.device.DeviceUtils;
import app.analytics.device.ReflectionHelper;
import app.events.upload.NetworkUtils;
import app.log.Logger;

import sky.engine.proto.MetricsConstants;

import java.util.Calendar;
import java.util.Locale;

public class DeviceInfo {

    /**
     * Stays null until resolveNetworkType runs; after that it is true only for a "WIFI" result.
     */
    public static Boolean wifi;
    public static String networkOperator;
    public static String simCountry;
    public static String appVersion;
    public static String sdkVersion;
    public static String deviceId;
    public static int screenWidth;
    public static int screenHeight;
    public static int timezoneOffset;
    public static String deviceBrand;
    public static String deviceModel;
    public static String osVersion;
    /**
     * Object returned by ReflectionHelper.getSharedInstance, which the lazy id getters read from.
     */
    public static Object identity;

    /**
     * These three caches keep a value only once a read returns non-null. A null read is retried on
     * the next call, and the getter returns an empty string meanwhile.
     */
    public static String hashedIdentity;
    public static String uniqueId;
    public static String advertisingId;

    /**
     * Returns minutes with the opposite sign to the zone's offset east of UTC, daylight saving
     * included. At UTC+8 the sum is 28,800,000 ms, which gives -480. Any exception gives 0.
     */
    public static Integer computeTimezoneOffset() {
        Integer timezoneOffset;
        try {
            Calendar rightNow = Calendar.getInstance(Locale.getDefault());
            int offsetInMillis = rightNow.get(Calendar.ZONE_OFFSET) + rightNow.get(Calendar.DST_OFFSET);
            timezoneOffset = -(offsetInMillis) / 60000;
        } catch (Exception e) {
            Logger.logException(e);
            timezoneOffset = 0;
        }

        return timezoneOffset;
    }

    public static String readAppVersion(Context context) {
        String result;
        // A null context yields an empty version, and so does a failed package lookup.
        if (null == context) {
            return "";
        }

        try {
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Logger.logException(e);
            result = "";
        }

        return result;
    }

    @SuppressLint("MissingPermission")
    public static String readSimCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimCountryIso();
    }

    public static String getHashedIdentity() {
        if (hashedIdentity == null) {
            hashedIdentity = ReflectionHelper.readAppName(ReflectionHelper.readConfigOptions(identity));
        }

        return hashedIdentity == null ? "" : hashedIdentity;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getDeviceBrand() {
        return deviceBrand;
    }

    public static String getSimCountry() {
        return simCountry;
    }

    public static String getUniqueId() {
        if (uniqueId == null) {
            uniqueId = ReflectionHelper.readDeviceId(identity);
        }
        return uniqueId == null ? "" : uniqueId;
    }

    public static String getAdvertisingId() {
        if (advertisingId == null) {
            advertisingId = ReflectionHelper.readDistinctId(identity);
        }
        return advertisingId == null ? "" : advertisingId;
    }

    public static Object getIdentity() {
        return identity;
    }

    public static Boolean isWifi() {
        return wifi;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    public static String getOsVersion() {
        return osVersion;
    }

    public static String getDeviceModel() {
        return deviceModel;
    }


    /**
     * Maps the label from NetworkUtils.getNetworkType by substring, in order: a "W" means wifi,
     * then the digits 2 to 5 pick the cellular generation. "NULL" matches none of these and stays
     * unknown. wifi is reset to false first, so it never keeps a stale true.
     */
    public static MetricsConstants.NetworkType resolveNetworkType(Context context) {
        MetricsConstants.NetworkType networkType = MetricsConstants.NetworkType.NETWORK_TYPE_UNKNOWN;
        String netTypeName = NetworkUtils.getNetworkType(context);
        wifi = false;
        if (netTypeName.contains("W")) {
            networkType = MetricsConstants.NetworkType.NETWORK_TYPE_WIFI;
            wifi = true;
        } else if (netTypeName.contains("2")) {
            networkType = MetricsConstants.NetworkType.NETWORK_TYPE_2G;
        } else if (netTypeName.contains("3")) {
            networkType = MetricsConstants.NetworkType.NETWORK_TYPE_3G;
        } else if (netTypeName.contains("4")) {
            networkType = MetricsConstants.NetworkType.NETWORK_TYPE_4G;
        } else if (netTypeName.contains("5")) {
            networkType = MetricsConstants.NetworkType.NETWORK_TYPE_5G;
        }
        return networkType;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getTimezoneOffset() {
        return timezoneOffset;
    }

    public static String getNetworkOperator() {
        return networkOperator == null ? "" : networkOperator;
    }

    /**
     * Must run before the getters and lazy id getters are used. sdkVersion is set to a fixed
     * string here rather than read from the device.
     */
    public static void init(final Context context) {
        deviceId = DeviceUtils.getManufacturer();
        sdkVersion = "1.0.0";
        osVersion = DeviceUtils.getOsVersion();
        deviceBrand = DeviceUtils.getBrand();
        deviceModel = DeviceUtils.getModel();
        // getScreenSize is read as width at index 0 and height at index 1, and it is called once
        // for each.
        screenHeight = DeviceUtils.getScreenSize(context)[1];
        screenWidth = DeviceUtils.getScreenSize(context)[0];
        timezoneOffset = computeTimezoneOffset();
        appVersion = readAppVersion(context);
        simCountry = readSimCountry(context);
        identity = ReflectionHelper.getSharedInstance(context);
        refreshIdentity(context);
    }

    public static void refreshIdentity(final Context context) {
        identity = ReflectionHelper.getSharedInstance(context);
    }
}
