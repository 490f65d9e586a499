/*
 * Decides whether the app is the internal flavor by reading the "flavor_name" entry from its
 * manifest meta-data. The answer is kept in a static field, so later calls skip the package
 * manager lookup.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageManager;

import app.log.Logger;
import kotlin.jvm.internal.Intrinsics;

public final class FlavorUtils {
    public static final FlavorUtils INSTANCE = new FlavorUtils();
    // Cached result of the "internal" flavor check.
    public static Boolean cachedInternal;

    public final String readFlavorName(Context context) {
        String result;
        try {
            String packageName = context.getPackageName();
            // If the app has no meta-data bundle, metaData is null and this throws; the catch
            // below turns that, like a missing package, into an empty name.
            String flavorName = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData.getString("flavor_name");
            if (flavorName == null) {
                result = "";
            } else {
                result = flavorName;
            }
            return result;
        } catch (Exception e1) {
            Logger.INSTANCE.error("", e1.toString());
            return "";
        }
    }

    public final boolean isInternalFlavor(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Boolean bool = cachedInternal;
        if (bool != null) {
            return bool.booleanValue();
        }
        // Any lookup failure yields an empty name, which compares unequal, so the cached answer
        // becomes false and stays false for later calls.
        boolean internal = Intrinsics.areEqual("internal", readFlavorName(context));
        cachedInternal = Boolean.valueOf(internal);
        return internal;
    }
}
