package badge;

import android.content.Context;
import android.content.Intent;

/**
 * The count on the app's launcher icon, sent as the badge-count broadcast that badge-showing launchers listen for.
 */
public final class BadgeUtil {

    /** True when the app has a launcher activity, whose icon carries the badge. */
    public static boolean isBadgeSupported(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()) != null;
    }

    public static void applyCount(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
