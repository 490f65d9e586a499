/*
 * Checks and requests the permission to draw over other apps. On API 23 and later it uses the
 * platform overlay setting, reached by reflection. Below 23 it defers to vendor-specific helpers
 * chosen by ROM detection. The vendor checks run in a fixed order and the first matching ROM
 * decides. Failed reflection is logged and generally treated as granted.
 */
package app.support.device;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FloatPermission {
    /**
     * Reads the overlay-settings action by reflection and opens that screen for this package;
     * reflection errors propagate to the caller.
     */
    public static void openOverlaySettings(Context context) throws IllegalAccessException, NoSuchFieldException {
        Field actionManageOverlayPermissionField = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
        Intent intent = new Intent(actionManageOverlayPermissionField.get(null).toString());
        intent.setFlags(268435456);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    /**
     * Grants outright on non-MIUI ROMs and on MIUI 12 or later; only older MIUI is asked through
     * the app-op check below.
     */
    public static boolean checkOverlayPermission(Context context) {
        if (!RomUtil.isMiui()) {
            return true;
        }
        if (MiuiPermission.getVersion() >= 12) {
            return true;
        }
        AppOpsManager manager = (AppOpsManager) context.getSystemService("appops");
        try {
            // Vendor-specific app-op for floating windows; 0 means allowed
            Method method = manager.getClass().getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            return ((Integer) method.invoke(manager, 10021, Integer.valueOf(Process.myUid()), context.getPackageName())).intValue() == 0;
        } catch (Exception e) {
            Log.e("FloatPermission", "not support", e);
            // If the hidden method is missing or fails, permission is assumed granted.
            return true;
        }
    }

    /**
     * Oppo uses its own flow on any API level; other ROMs open the settings screen only on API 23
     * or later, and below that nothing happens here.
     */
    public final void requestOverlayPermission(Context context) {
        if (RomUtil.isOppo()) {
            OppoPermission.applyPermission(context);
        } else if (Build.VERSION.SDK_INT >= 23) {
            try {
                openOverlaySettings(context);
            } catch (Exception e) {
                Log.e("FloatPermission", Log.getStackTraceString(e));
            }
        }
    }

    public final boolean hasOverlayPermission(Context context) {
        if (RomUtil.isOppo()) {
            return checkOppoOverlay(context);
        }
        // Starts as granted, so on API levels below 23, or when the reflective call fails, the
        // result is true.
        Boolean canDrawOverlays = true;
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                canDrawOverlays = (Boolean) Settings.class.getDeclaredMethod("canDrawOverlays", Context.class).invoke(null, context);
            } catch (Exception e) {
                Log.e("FloatPermission", Log.getStackTraceString(e));
            }
        }
        return canDrawOverlays;
    }

    /**
     * Below API 23, the first ROM match in this order picks the vendor flow and unmatched ROMs get
     * nothing; from 23 on, requestOverlayPermission decides, still sending Oppo to its own flow.
     */
    public void requestPermissionByRom(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            if (RomUtil.isMiui()) {
                MiuiPermission.applyPermission(context);
            } else if (RomUtil.isOppo()) {
                OppoPermission.applyPermission(context);
            } else if (RomUtil.isPrefOverlayRom()) {
                PrefOverlayPermission.applyPermission(context);
            } else if (RomUtil.isVivo()) {
                VivoPermission.applyPermission(context);
            } else if (RomUtil.isSmartisan()) {
                SmartisanPermission.applyPermission(context);
            }
        }else{
            requestOverlayPermission(context);
        }
    }

    public final boolean checkPrefOverlay(Context context) {
        return PrefOverlayPermission.checkPermission(context);
    }

    /**
     * Below API 23 the first matching ROM supplies the answer; unmatched ROMs and all newer API
     * levels fall through to hasOverlayPermission.
     */
    public boolean checkPermission(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            if (RomUtil.isMiui()) {
                return checkMiuiOverlay(context);
            }

            if (RomUtil.isOppo()) {
                return checkOppoOverlay(context);
            }

            if (RomUtil.isPrefOverlayRom()) {
                return checkPrefOverlay(context);
            }

            if (RomUtil.isVivo()) {
                return checkVivoOverlay(context);
            }

            if (RomUtil.isSmartisan()) {
                return checkSmartisanOverlay(context);
            }
        }

        return hasOverlayPermission(context);
    }

    public final boolean checkOppoOverlay(Context context) {
        return OppoPermission.checkPermission(context);
    }

    public final boolean checkMiuiOverlay(Context c) {
        return MiuiPermission.checkPermission(c);
    }

    public final boolean checkSmartisanOverlay(Context context) {
        return SmartisanPermission.checkPermission(context);
    }

    public final boolean checkVivoOverlay(Context context) {
        return VivoPermission.checkPermission(context);
    }
}
