/*
 * Checks the overlay permission through RomUtil's shared app-op check. Requests it by opening the
 * vendor's floating-window list, or the app's details screen when that activity is missing.
 */
package app.support.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on ColorOS.
 */
public final class OppoPermission {
    public static boolean checkPermission(Context context) {
        return RomUtil.checkOverlayOp(context);
    }

    public static void applyPermission(Context context) {
        RomUtil.openSettings(context, new Intent().setComponent(new ComponentName("com.coloros.safecenter",
                "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity")));
    }
}
