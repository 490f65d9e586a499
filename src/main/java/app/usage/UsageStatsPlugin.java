/*
 * Exposes app usage data, memory figures and background-app cleanup to Flutter over the
 * "usage_stats" method channel. onAttachedToEngine stores the application context and registers
 * this object as the handler. onMethodCall then dispatches each method name to a helper and
 * answers through the Result with maps, lists, strings or booleans. The helpers all read the
 * shared context field, so they work only after attachment. Usage queries go through
 * UsageStatsManager, while permission checks, memory info and app killing go through
 * UsagePermission and ProcessCleaner.
 */
package app.usage;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.util.Log;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.process.cleaner.ProcessCleaner;
import app.process.cleaner.UsagePermission;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * UsageStatsPlugin
 */
public class UsageStatsPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /// The usage_stats channel used to talk to the Flutter side.
    public MethodChannel channel;
    /**
     * Set in onAttachedToEngine and null until then; helpers that call context.getSystemService
     * before that throw NullPointerException.
     */
    public Context context;

    public UsageStatsPlugin() {
    }

    /**
     * Drains the UsageEvents cursor into a list in the order the system delivers the events.
     */
    public final List<UsageEvents.Event> getUsageEvents(long startTime, long endTime) {
        List<UsageEvents.Event> usageEventList = new ArrayList<UsageEvents.Event>();
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        UsageEvents usageEvents = usm.queryEvents(startTime, endTime);
        while (usageEvents.hasNextEvent()) {
            // A fresh Event is needed each step because getNextEvent fills the object passed in;
            // reusing one would fill the list with one object showing only the last event.
            UsageEvents.Event event = new UsageEvents.Event();
            usageEvents.getNextEvent(event);
            usageEventList.add(event);
        }
        return usageEventList;
    }

    public final List<UsageStats> queryUsageStats(int interval, long startTime, long endTime) {
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // The interval constant and time range go straight to UsageStatsManager, and its list is
        // returned unchanged.
        return usageStatsManager.queryUsageStats(interval, startTime, endTime);
    }

    public final boolean hasUsageAccess() {
        return UsagePermission.checkUsageAccess(context);
    }

    /**
     * Converts bytes to whole MiB with integer division, which truncates: 3,221,225,472 bytes
     * becomes "3072". Both values are returned as strings.
     */
    public final HashMap<String, String> getMemoryInfo() {
        ActivityManager.MemoryInfo info = ProcessCleaner.getMemoryInfo(context);
        long availMem = info.availMem;
        long totalMem = info.totalMem;
        HashMap<String, String> m = new HashMap<>();
        availMem = availMem / 1024 / 1024;
        totalMem = totalMem / 1024 / 1024;
        m.put("availMem", String.valueOf(availMem));
        m.put("totalMem", String.valueOf(totalMem));
        return m;
    }

    public final void openUsageSettings() {
        UsagePermission.requestUsageAccess(context);
    }

    /**
     * Any other name throws InvalidParameterException. A null name would throw
     * NullPointerException from the string switch, which onMethodCall avoids by checking for null
     * first.
     */
    public final int parseInterval(String intervalType) {
        switch (intervalType) {
            case "daily":
                return UsageStatsManager.INTERVAL_DAILY;
            case "weekly":
                return UsageStatsManager.INTERVAL_WEEKLY;
            case "monthly":
                return UsageStatsManager.INTERVAL_MONTHLY;
            case "yearly":
                return UsageStatsManager.INTERVAL_YEARLY;
            case "best":
                return UsageStatsManager.INTERVAL_BEST;
            default:
                throw new InvalidParameterException("unsupported interval type " + intervalType);
        }
    }

    /**
     * 杀后台应用程序，返回值为杀完之后的剩余内存
     *
     * @return m:{ endAvailMem, releaseMemory }
     */
    public final HashMap<String, String> killBackgroundApps(List<String> whiteList) {
        // Returns null when ProcessCleaner finds nothing to kill, before any memory is read.
        List<String> killList = ProcessCleaner.getKillAppList(context, whiteList);
        if (killList.isEmpty()) {
            return null;
        }

        // start memory info
        long availMem = ProcessCleaner.getMemoryInfo(context).availMem;
        // Memory is sampled right before and after the kill, so the difference measures the change
        // across it.
        ProcessCleaner.killBackgroundApps(context, killList);
        // final memory info
        long endAvailMem = ProcessCleaner.getMemoryInfo(context).availMem;

        // released memory
        long releaseMemory = Math.max(0, endAvailMem - availMem);
        // The difference is clamped at 0 first, because available memory can fall between the two
        // samples. For example, 1,048,576,000 bytes before and 1,572,864,000 after give
        // 524,288,000, that is "500", with endAvailMem "1500".
        releaseMemory = releaseMemory / 1024 / 1024;
        endAvailMem = endAvailMem / 1024 / 1024;
        HashMap<String, String> m = new HashMap<>();
        m.put("endAvailMem", String.valueOf(endAvailMem));
        m.put("releaseMemory", String.valueOf(releaseMemory));
        return m;
    }

    /**
     * Flattens each event into a map of simple values so the channel's standard codec can send it.
     */
    public final List<Map<String, Object>> queryEventMaps(long begin, long end) {
        List<UsageEvents.Event> events = getUsageEvents(begin, end);
        List<Map<String, Object>> data = new ArrayList<>();
        for (UsageEvents.Event event : events) {
            Map<String, Object> m = new HashMap<>();
            m.put("packageName", event.getPackageName());
            m.put("eventType", event.getEventType());
            m.put("className", event.getClassName());
            m.put("timeStamp", event.getTimeStamp());
            data.add(m);
        }
        return data;
    }

    /**
     * Same flattening for UsageStats; an empty list from the system gives an empty result and a
     * logged count of 0.
     */
    public final List<Map<String, Object>> queryStatsMaps(int intervalType, long begin, long end) {
        List<UsageStats> stats = queryUsageStats(intervalType, begin, end);
        List<Map<String, Object>> data = new ArrayList<>();
        for (UsageStats s : stats) {
            Map<String, Object> m = new HashMap<>();
            m.put("packageName", s.getPackageName());
            m.put("firstTimeStamp", s.getFirstTimeStamp());
            m.put("lastTimeStamp", s.getLastTimeStamp());
            m.put("lastTimeUsed", s.getLastTimeUsed());
            m.put("totalTimeInForeground", s.getTotalTimeInForeground());
            data.add(m);
        }
        Log.d("UsageStatsPlugin", "queryUsageStats => count:" + data.size());
        return data;
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // The application context, not an activity, is kept, so it is not tied to one screen's
        // lifetime.
        context = flutterPluginBinding.getApplicationContext();
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "usage_stats");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Only the handler is removed; the channel and context fields stay set.
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Log.d("UsageStatsPlugin", String.format("onMethodCall => method:[%s] , arguments:[%s]", call.method, call.arguments));
        switch (call.method) {
            case "queryEvents": {
                // A missing key gives null, and the call is answered with error code "-1" instead
                // of running the query.
                Long begin = call.argument("beginTime");
                Long end = call.argument("endTime");
                if (begin == null || end == null) {
                    result.error("-1", "[intervalType], [beginTime], [endTime] required", "");
                    return;
                }
                List<Map<String, Object>> data = queryEventMaps(begin, end);
                result.success(data);
                break;
            }
            case "queryUsageStats": {
                Long begin = call.argument("beginTime");
                Long end = call.argument("endTime");
                String intervalType = call.argument("intervalType");
                if (begin == null || end == null || intervalType == null) {
                    result.error("-1", "[intervalType], [beginTime], [endTime] required", "");
                    return;
                }
                // The -1 is always replaced by parseInterval, or the call returns with an error
                // before it is used.
                int interval = -1;
                try {
                    interval = parseInterval(intervalType);
                } catch (Exception e) {
                    result.error("-1", "invalid interval type", e.toString());
                    return;
                }
                List<Map<String, Object>> data = queryStatsMaps(interval, begin, end);
                result.success(data);
                break;
            }
            case "checkHasPermission": {
                result.success(hasUsageAccess());
                break;
            }
            case "navigateToPermissionSettings": {
                openUsageSettings();
                // Replies right after opening the settings screen, without waiting for the user to
                // grant access.
                result.success(null);
                break;
            }
            case "getCurrMemoryInfo":
                try {
                    // Any exception, including one from ProcessCleaner, becomes a "-1" error
                    // reply.
                    result.success(getMemoryInfo());
                } catch (Exception e) {
                    result.error("-1", e.getLocalizedMessage(), e.getMessage());
                }
                break;
            case "speedUp":
                try {
                    // white list
                    List<String> whiteList = call.argument("whiteList");
                    HashMap<String, String> m = killBackgroundApps(whiteList);
                    // m is null when there was nothing to kill, so Flutter gets a successful null
                    // reply in that case.
                    result.success(m);
                } catch (Exception e) {
                    result.error("-1", e.getLocalizedMessage(), e.getMessage());
                }
                break;
            default:
                result.notImplemented();
                break;
        }
    }
}
