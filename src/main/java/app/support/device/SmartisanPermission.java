/*
 * Checks the overlay permission through RomUtil's shared app-op check. Requests it by opening the
 * vendor security app's switched-permissions screen, or the app's details screen when that screen
 * is missing.
 */
package app.support.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on Smartisan OS.
 */
public final class SmartisanPermission {
    public static boolean checkPermission(Context context) {
        return RomUtil.checkOverlayOp(context);
    }

    public static void applyPermission(Context context) {
        RomUtil.openSettings(context, new Intent().setComponent(new ComponentName("com.smartisanos.security",
                "com.smartisanos.security.SwitchedPermissions")));
    }
}
