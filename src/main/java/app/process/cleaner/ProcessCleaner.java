/*
 * Static helpers for trimming background processes. getKillAppList picks each package that has
 * usage stats in the last three hours, leaving out any package that containsAnyOf matches against
 * the keep list. killBackgroundApps then asks ActivityManager to kill each named package, and
 * getMemoryInfo reads system memory figures. Each method catches its own exceptions and only logs
 * them, so callers get partial or default results rather than errors.
 */
package app.process.cleaner;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProcessCleaner {
    public static final String TAG = "a";

    /**
     * One try wraps the whole loop, so an exception on one package stops the kills that follow it;
     * null or empty names are skipped.
     */
    public static void killBackgroundApps(Context context, List<String> list) {
        try {
            ActivityManager activityManager = (ActivityManager)context.getSystemService("activity");

            for(String app : list) {
                if (app != null && !app.isEmpty()) {
                    activityManager.killBackgroundProcesses(app);
                    Log.d(TAG, "cleanAppList: kill -> " + app);
                }
            }

            // The logged size is the whole input list, skipped entries included.
            Log.d(TAG, "cleanAppList end size = " + list.size());
        } catch (Exception e) {
            Log.e(TAG, "cleanAppList error");
        }

    }

    // Packages used during the last three hours, except those matching keepApps.
    public static List<String> getKillAppList(Context context, List<String> keepApps) {
        List<String> packageList = new ArrayList();

        try {
            UsageStatsManager usageStats = (UsageStatsManager)context.getSystemService("usagestats");
            long endTime = System.currentTimeMillis();
            // 10800000 ms is 3 hours, so the window is the last three hours up to now.
            long beginTime = endTime - 10800000L;
            Map<String, UsageStats> stats = usageStats.queryAndAggregateUsageStats(beginTime, endTime);
            if (stats == null) {
                return packageList;
            }

            for(String key : stats.keySet()) {
                // Keep entries match by substring: keeping "com.foo" also keeps "com.foo.bar".
                if (key != null && !key.isEmpty() && !containsAnyOf(key, keepApps)) {
                    // Keys of a Map are already distinct, so this check only guards against
                    // repeats within this list.
                    if (!packageList.contains(key)) {
                        packageList.add(key);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getKillAppList error");
        }

        return packageList;
    }

    /**
     * If the system call fails, the MemoryInfo comes back with its field defaults.
     */
    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

        try {
            ActivityManager activityManager = (ActivityManager)context.getSystemService("activity");
            activityManager.getMemoryInfo(mi);
        } catch (Exception e) {
            Log.e(TAG, "getMemoryInfo error");
        }

        return mi;
    }

    // True if str contains any non-empty entry of list.
    public static boolean containsAnyOf(String str, List<String> list) {
        boolean ret = false;
        // A null or empty list always gives false.
        if (list != null && !list.isEmpty()) {
            Iterator iterator = list.iterator();

            while(iterator.hasNext()) {
                String key = (String)iterator.next();
                // Example: str "com.example.app" with list ["", "example"] skips "" and matches
                // "example", giving true.
                if (key != null && !key.isEmpty() && str.contains(key)) {
                    ret = true;
                    break;
                }
            }
        }

        return ret;
    }
}
