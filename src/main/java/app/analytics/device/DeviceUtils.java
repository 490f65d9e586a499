/*
 * Reads device identity strings from android.os.Build and the screen's pixel size for analytics.
 * The four string getters each return a fixed "UNKNOWN" when the platform value is missing, so
 * callers get a non-null string; manufacturer and brand are also trimmed and upper-cased.
 * getScreenSize picks a display API by SDK level, then passes the raw size through
 * widthForRotation and heightForRotation to order the two values.
 */
package app.analytics.device;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import app.log.Logger;

public final class DeviceUtils {

    public static String getManufacturer() {
        String result = "UNKNOWN";
        try {
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer != null)
                result = manufacturer.trim().toUpperCase();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return result;
    }

    public static String getBrand() {
        String result = "UNKNOWN";
        try {
            String brand = Build.BRAND;
            if (brand != null)
                result = brand.trim().toUpperCase();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return result;
    }

    public static String getModel() {
        String model = Build.MODEL;
        // TextUtils.isEmpty treats null and "" alike, so an empty model also becomes "UNKNOWN",
        // unlike getOsVersion, which passes an empty release string through unchanged.
        if (!TextUtils.isEmpty(model))
        {
            model = model.trim();
        } else {
            model = "UNKNOWN";
        }
        return model;
    }

    public static String getOsVersion() {
        String osVersion = android.os.Build.VERSION.RELEASE;
        if (osVersion == null) osVersion = "UNKNOWN";
        return osVersion;
    }

    public static int[] getScreenSize(Context context) {
        int screenWidth = 0, screenHeight = 0, rotation;
        Display display;
        int[] screenSize = new int[2];
        try {
            display = ((WindowManager)
                    context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            rotation = display.getRotation();
            Point size = new Point();
            // API 17 and up use getRealSize, which counts the full panel including system bars;
            // API 13 to 16 use getSize, which leaves them out; older devices use the deprecated
            // getWidth and getHeight.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(size);
                screenWidth = size.x;
                screenHeight = size.y;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                display.getSize(size);
                screenWidth = size.x;
                screenHeight = size.y;
            }
            else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
                screenWidth = display.getWidth();
                screenHeight = display.getHeight();
            }
            screenSize[0] = widthForRotation(rotation, screenWidth, screenHeight);
            screenSize[1] = heightForRotation(rotation, screenWidth, screenHeight);
        } catch (Exception ve) {
            // Any failure above, such as a missing window service, lands here and uses the
            // resources' DisplayMetrics instead; if resources are null, both entries stay 0.
            Resources resources = context.getResources();
            if (null != resources) {
                DisplayMetrics metrics = resources.getDisplayMetrics();
                screenSize[0] = metrics.widthPixels;
                screenSize[1] = metrics.heightPixels;
            }
        }
        return screenSize;
    }

    public static int widthForRotation(int rotation, int screenWidth, int screenHeight) {
        // Rotation 0 and 2 (upright and upside down) keep the measured order, while 1 and 3 swap
        // it, so rotation 1 with a measured 2400 by 1080 gives width 1080.
        if (rotation == 0 || rotation == 2) {
            return screenWidth;
        } else {
            return screenHeight;
        }
    }

    public static int heightForRotation(int rotation, int screenWidth, int screenHeight) {
        if (rotation == 0 || rotation == 2) {
            return screenHeight;
        } else {
            return screenWidth;
        }
    }

}
