/*
 * Lists the processes running on the device, turning a missing activity service, a null result or
 * a thrown exception into an empty list so callers never receive null.
 */
package app.device;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

import app.log.Logger;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ActivityManagerUtils {
    public static final String TAG = ActivityManagerUtils.class.getSimpleName();
    public static final ActivityManagerUtils INSTANCE = new ActivityManagerUtils();

    /**
     * Returns the read-only empty list from the Kotlin runtime, so callers must not add to it.
     */
    public final List<ActivityManager.RunningAppProcessInfo> emptyProcessList() {
        return CollectionsKt.emptyList();
    }

    public final List<ActivityManager.RunningAppProcessInfo> queryRunningProcesses(ActivityManager activityManager) {
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses;
        try {
            // A null manager and a null result both fall through to the empty list below, and only
            // thrown exceptions are logged.
            if (!(activityManager == null || (runningAppProcesses = activityManager.getRunningAppProcesses()) == null)) {
                return runningAppProcesses;
            }
        } catch (Exception e) {
            Logger.INSTANCE.warnWithCause(TAG, "getRunningAppProcesses e = ", e);
        }
        return emptyProcessList();
    }

    public final List<ActivityManager.RunningAppProcessInfo> getRunningProcesses(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Object systemService = context.getSystemService("activity");
        // A service object that is not an ActivityManager is passed on as null, which yields the
        // empty list.
        return queryRunningProcesses((ActivityManager) (!(systemService instanceof ActivityManager) ? null : systemService));
    }
}
