/*
 * Checks the overlay permission through RomUtil's shared app-op check. Requests it by opening the
 * vendor's permission editor for this package, or the app's details screen when that editor is
 * missing.
 */
package app.support.device;

import android.content.Context;
import android.content.Intent;

import app.util.lib.base.tools.SystemPropertyUtils;

/**
 * Overlay permission on MIUI.
 */
public final class MiuiPermission {
    /** The MIUI version from "ro.miui.ui.version.name" ("V12" gives 12), or -1. */
    public static int getVersion() {
        String name = SystemPropertyUtils.get("ro.miui.ui.version.name");
        try {
            // Drops the first character and parses the rest as an int, so "V12" gives 12. Any
            // failure gives -1, including a name like "V12.5", which does not parse.
            return Integer.parseInt(name.substring(1));
        } catch (Exception e) {
            return -1;
        }
    }

    public static boolean checkPermission(Context context) {
        return RomUtil.checkOverlayOp(context);
    }

    public static void applyPermission(Context context) {
        RomUtil.openSettings(context, new Intent("miui.intent.action.APP_PERM_EDITOR")
                .putExtra("extra_pkgname", context.getPackageName()));
    }
}
