package app.support.device;

import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import app.device.SystemHelper;

/**
 * Which vendor ROM the device runs, and the overlay app-op check and settings screen the vendor
 * permission helpers share.
 */
public final class RomUtil {
    public static boolean isMiui() {
        return SystemHelper.DeviceChecks.INSTANCE.isXiaoMi();
    }

    public static boolean isOppo() {
        return SystemHelper.DeviceChecks.INSTANCE.isOPPO();
    }

    public static boolean isVivo() {
        return SystemHelper.DeviceChecks.INSTANCE.isVIVO();
    }

    public static boolean isPrefOverlayRom() {
        return SystemHelper.DeviceChecks.INSTANCE.isHuawei();
    }

    public static boolean isSmartisan() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toUpperCase().contains("SMARTISAN");
    }

    /** The system-alert-window app-op of this app: allowed or not. */
    static boolean checkOverlayOp(Context context) {
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return manager.checkOpNoThrow("android:system_alert_window", Process.myUid(), context.getPackageName())
                == AppOpsManager.MODE_ALLOWED;
    }

    /** Opens the vendor's screen, or the app's details screen when the vendor's is not there. */
    static void openSettings(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
