/*
 * Static helpers for a Flutter plugin. They check whether a package is installed and has a running
 * task rooted at a given activity, and whether this app's own process is in the foreground with
 * the screen unlocked. They also post work to the main thread and pull required arguments out of a
 * MethodCall. isPackageForeground combines getPackageUid and isTaskRunning; the other helpers
 * stand alone and share only the main-thread Handler.
 */
package app.push.analytic.xm;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import app.log.Logger;

public class AppUtils {

    /**
     * True only when the package is installed (uid above zero) and one of its tasks has a base
     * activity matching activityName. The uid check runs first and short-circuits, so an unknown
     * package never queries tasks.
     */
    public static boolean isPackageForeground(Context context,String pkgName, String activityName) {
            return getPackageUid(context, pkgName) > 0 && isTaskRunning(context, pkgName, activityName);
    }

    public static int getPackageUid(Context packageContext,String pkgName) {
        try {
            Logger.INSTANCE.info("PMA-getPackageUid", "packageName:" + pkgName);
            // Flag 0 asks for no extra data; an uninstalled package throws NameNotFoundException,
            // which the catch below turns into -1 like any other failure.
            ApplicationInfo applicationInfo = packageContext.getPackageManager().getApplicationInfo(pkgName, 0);
            if (applicationInfo != null) {
                return applicationInfo.uid;
            } else {
                return -1;
            }
        } catch (Exception e) {
            Logger.INSTANCE.info("PMA-getPackageUid", e.getMessage());
            return -1;
        }
    }

    public static boolean isTaskRunning(Context runningContext,String pkgName, String activityName) {
        ActivityManager am = (ActivityManager) runningContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 100 tasks; for an empty list the method logs and returns false.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        if (list.size() <= 0) {
            Logger.INSTANCE.info("PMA-isAppRunning", "list.size() <= 0");
            return false;
        }
        for (ActivityManager.RunningTaskInfo info : list) {
            Logger.INSTANCE.info("PMA-isAppRunning", "baseActivity:" + info.baseActivity.getClassName() + ",activity_packageName:" + info.baseActivity.getPackageName());
            // The package must match exactly, but the class name only has to contain activityName,
            // so "Main" matches "com.x.MainActivity"; the first matching task wins.
            if (info.baseActivity.getPackageName().equals(pkgName) && info.baseActivity.getClassName().contains(activityName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports whether this app's own process has foreground importance while the device is
     * unlocked; a locked keyguard, a missing ActivityManager or a null process list all give
     * false.
     */
    public static boolean isAppInForeground(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(context.KEYGUARD_SERVICE);
        if (keyguardManager != null && keyguardManager.isKeyguardLocked()) {
            return false;
        } else {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
            if (activityManager == null) {
                return false;
            }
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }
            String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // Only the process whose name equals the package name counts, so other processes
                // of the app with suffixed names are ignored.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Bound to the main Looper when the class loads, so postToMainThread can be called from any
     * thread and the Runnable runs later on the main thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void postToMainThread(Runnable r) {
        mainHandler.post(r);
    }

    /**
     * Reads a typed argument from the call. When it is absent or null, the error has already been
     * sent on errorResult and null is returned, so callers must check for null and not reply again
     * on the same Result. The cast to T is unchecked, so a wrong type shows up only where the
     * value is used.
     */
    public static <T> T getParam(
            MethodCall param,
            MethodChannel.Result errorResult,
            String key
    ) {
        T ret = param.argument(key);
        if (ret == null) {
            errorResult.error(
                    "Missing parameter",
                    "Cannot find parameter `" + key + "` or `" + key + "` is null!",
                    5
            );
            Logger.INSTANCE.error("getParam", "Cannot find parameter `" + key + "` or `" + key + "` is null!");
        }
        return ret;
    }
}
