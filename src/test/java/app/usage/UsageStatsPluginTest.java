/*
 * Checks the usage stats plugin against a Device that has recorded foreground use for two
 * packages. Through the channel it checks stats and event queries, their argument errors, the
 * permission check and the opening of the settings screen. It also checks ProcessCleaner's choice
 * of apps to kill, both directly and through speedUp.
 */
package app.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;
import android.provider.Settings;

import com.norviza.ttchat.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import app.process.cleaner.ProcessCleaner;
import host.Dart;
import host.Device;
import io.flutter.plugin.common.FlutterException;

@RunWith(RobolectricTestRunner.class)
public class UsageStatsPluginTest {
    private MainActivity activity;
    private Dart dart;
    private Device device;
    /**
     * Taken once, so the ranges recorded in setup and the query bounds share one reference time.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = new Dart(activity.getFlutterEngine());
        device = new Device();
        // Offsets before the present: game runs from two hours back to one hour back, and music
        // from 30 minutes back to 10 minutes back.
        device.usage("com.example.game", -2 * 3600_000L, -3600_000L);
        device.usage("com.example.music", -1800_000L, -600_000L);
    }

    @Test
    public void queryUsageStatsAndEventsReturnWhatTheDeviceRecorded() {
        List<?> stats = (List<?>) dart.call("usage_stats", "queryUsageStats",
                Map.of("beginTime", now - 86400_000L, "endTime", now, "intervalType", "best"));
        assertEquals(2, stats.size());
        Map<?, ?> game = (Map<?, ?>) stats.stream().filter(s -> ((Map<?, ?>) s).get("packageName").equals("com.example.game")).findFirst().get();
        // From two hours back to one hour back is 3,600,000 ms in the foreground.
        assertEquals(3600_000L, game.get("totalTimeInForeground"));
        List<?> events = (List<?>) dart.call("usage_stats", "queryEvents", Map.of("beginTime", now - 86400_000L, "endTime", now));
        // A start and an end event for each of the two packages. game's events come first because
        // its range began earlier.
        assertEquals(4, events.size());
        assertEquals("com.example.game", ((Map<?, ?>) events.get(0)).get("packageName"));
    }

    @Test
    public void missingBoundsOrAnUnknownIntervalAreErrors() {
        // The same message appears whenever a bound is missing, even for queryEvents, which is
        // never given intervalType here.
        assertEquals("-1 [intervalType], [beginTime], [endTime] required", error("queryEvents", Map.of("endTime", now)));
        assertEquals("-1 [intervalType], [beginTime], [endTime] required", error("queryUsageStats", Map.of("beginTime", 0L, "endTime", now)));
        assertEquals("-1 invalid interval type", error("queryUsageStats", Map.of("beginTime", 0L, "endTime", now, "intervalType", "hourly")));
    }

    private String error(String method, Map<String, Object> args) {
        try {
            return "no error: " + dart.call("usage_stats", method, args);
        } catch (FlutterException e) {
            // Code and message are joined so each case compares as one string.
            return e.code + " " + e.getMessage();
        }
    }

    @Test
    public void speedUpKillsRecentAppsButTheWhiteListedOnes() {
        // An entry matches when it is a substring of the package name, so "music" spares
        // com.example.music. A null list spares nothing, and both apps are listed.
        assertEquals(List.of("com.example.game"), ProcessCleaner.getKillAppList(activity, List.of("music")));
        assertEquals(2, ProcessCleaner.getKillAppList(activity, null).size());
        assertTrue(ProcessCleaner.containsAnyOf("com.example.music", List.of("", "example")));
        Map<?, ?> freed = (Map<?, ?>) dart.call("usage_stats", "speedUp", Map.of("whiteList", List.of("music")));
        assertTrue(freed.containsKey("endAvailMem") && freed.containsKey("releaseMemory"));
        // "com.example" covers both packages, so nothing is left to kill and speedUp answers null.
        assertNull(dart.call("usage_stats", "speedUp", Map.of("whiteList", List.of("com.example"))));
    }

    @Test
    public void usageAccessIsCheckedAndRequestedInTheSettings() {
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_IGNORED makes the check answer false, and switching to MODE_ALLOWED below makes it
        // answer true.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertFalse((Boolean) dart.call("usage_stats", "checkHasPermission", null));
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertTrue((Boolean) dart.call("usage_stats", "checkHasPermission", null));
        dart.call("usage_stats", "navigateToPermissionSettings", null);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
    }
}
