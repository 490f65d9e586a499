/*
 * Checks the analytics SDK behind the sky_engine channel in three ways. It makes calls from Dart
 * on a MainActivity engine and reads back what is reported on the metric-log channel. It drives
 * AnalyticsManager directly through a report listener. It exercises the first-day bookkeeping of
 * DailyEventChecker. freshSdk nulls the SDK's static singletons and caches before each test, so no
 * test sees another's stores.
 */
package sky.engine.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Build;

import org.robolectric.RuntimeEnvironment;

import com.norviza.ttchat.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import analytics.sdk.core.AnalyticsManager;
import analytics.sdk.core.AppStore;
import analytics.sdk.core.EventTimeStore;
import analytics.sdk.core.ConfigOptions;
import app.network.stats.DailyEventChecker;
import host.Dart;
import io.flutter.plugin.common.FlutterException;
import sdk.persistence.SePersistentLoader;

@RunWith(RobolectricTestRunner.class)
public class SkyEnginePluginTest {
    /**
     * Channel name that prefixes each metric-log message recorded by Dart, followed by a space.
     */
    private static final String METRIC = "com.52tt.zt.sky_engine_sdk_metric_logs";

    @Before
    public void freshSdk() {
        // The SDK keeps process-wide state; each test starts it on its own application.
        SePersistentLoader.instance = null;
        AppStore.instance = null;
        EventTimeStore.eventTimes = null;
        DailyEventChecker.cachedData = null;
    }

    /** The events reported to Dart on the metric-log channel, as their data JSON. */
    private static List<JSONObject> reported(Dart dart, String event) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (String r : new ArrayList<>(dart.received)) {
            // Each entry is "channel message"; the message is JSON whose content field is itself
            // JSON text, hence the double parse.
            if (!r.startsWith(METRIC + " ")) continue;
            JSONObject data = new JSONObject(new JSONObject(r.substring(METRIC.length() + 1)).getString("content"));
            // optString gives "" when there is no event, so such entries are skipped rather than
            // failing.
            if (event.equals(data.optString("event"))) out.add(data);
        }
        return out;
    }

    @Test
    public void trackedEventsReachDartWithTheSuperPropertiesUntilCleared() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dart dart = new Dart(activity.getFlutterEngine());
        // Arrays.asList is used because the arguments include null, which List.of rejects.
        dart.call("", "initSDK", Arrays.asList("r1", true, null, true));
        dart.call("", "registerSuperProperties", List.of(Map.of("k", "v")));
        dart.call("", "track", List.of("click", Map.of("a", 1)));
        // Reports are read only after idling, giving the tracked event time to reach the recorded
        // messages.
        Dart.idle(50);
        JSONObject props = reported(dart, "click").get(0).getJSONObject("properties");
        assertEquals(1, props.getInt("a"));
        assertEquals("v", props.getString("k"));
        dart.call("", "clearSuperProperties", null);
        dart.call("", "track", List.of("click", Map.of("a", 2)));
        Dart.idle(50);
        // Index 1 is the second click report, sent after clearSuperProperties, so k must be gone.
        assertFalse(reported(dart, "click").get(1).getJSONObject("properties").has("k"));
        // Device property 10 answers Build.MODEL; an unknown index such as 99 answers null.
        assertEquals(Build.MODEL, dart.call("", "getDevicePropertyValue", List.of(10)));
        assertNull(dart.call("", "getDevicePropertyValue", List.of(99)));
        // A call whose arguments are missing is answered with an error, not left pending.
        try {
            // track with the event name but no properties must come back as an error reply with
            // code "error".
            dart.call("", "track", List.of("click"));
            fail("no error reply");
        } catch (FlutterException e) {
            assertEquals("error", e.code);
        }
    }

    @Test
    public void eventPropertiesWinOverSuperPropertiesAndIdsFollowLogin() throws Exception {
        // The SDK is initialised directly on the application, without an activity or channel.
        AnalyticsManager.init(RuntimeEnvironment.getApplication(), new ConfigOptions("r1"));
        AnalyticsManager sdk = AnalyticsManager.getInstance();
        List<JSONObject> reports = new ArrayList<>();
        sdk.addReportListener(reports::add);
        // Reports are made only while the store is enabled; lines below disable it and expect no
        // new report.
        AppStore.getInstance().setEnabled(true);
        sdk.registerSuperProperties(new JSONObject(Map.of("k", "v", "x", 1)));
        // A later registration replaces k (v becomes w) and leaves x alone; the event's own x=2
        // then overrides the super x=1.
        sdk.registerSuperProperties(new JSONObject(Map.of("k", "w")));
        sdk.login("u1");
        sdk.track("e", new JSONObject(Map.of("x", 2)));
        // The listener receives JSON whose data field holds the event as JSON text.
        JSONObject last = new JSONObject(reports.get(reports.size() - 1).getString("data"));
        assertEquals("w", last.getJSONObject("properties").getString("k"));
        assertEquals(2, last.getJSONObject("properties").getInt("x"));
        assertEquals("u1", last.getString("login_id"));
        sdk.logout();
        sdk.clearSuperProperties();
        sdk.track("e", null);
        last = new JSONObject(reports.get(reports.size() - 1).getString("data"));
        // After logout, reports carry no login_id at all.
        assertFalse(last.has("login_id"));
        assertFalse(last.getJSONObject("properties").has("k"));
        AppStore.getInstance().setEnabled(false);
        int before = reports.size();
        sdk.track("e", null);
        assertEquals(before, reports.size());
    }

    @Test
    public void aKeyIsFirstDayOnlyOnTheDayItWasFirstRecorded() {
        // The persistent loader must exist on the application before checkFirstDay can read or
        // record.
        SePersistentLoader.getInstance(RuntimeEnvironment.getApplication());
        DailyEventChecker.DailyResult first = DailyEventChecker.checkFirstDay("p", "e");
        // The first check of prefix p and event e records it, reports it and sets the static
        // first-day flag.
        assertTrue(first.getIsNewRecord() && first.getShouldReport() && DailyEventChecker.DailyResult.getIsFirstDay());
        DailyEventChecker.DailyResult again = DailyEventChecker.checkFirstDay("p", "e");
        // A second check on the same day is no longer a new record but is still reported.
        assertTrue(!again.getIsNewRecord() && again.getShouldReport());
        // The key is prefix_event, here p_e, backdated by 2 × 24 × 3600 × 1000 = 172,800,000 ms
        // (two days).
        EventTimeStore.putEventTime("p_e", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        AppStore.getInstance().getDailyEventPrefs().setValue("{\"e\":\"2000-01-01\"}");
        // Dropping the cache makes the checker reread the prefs just set to an old date.
        DailyEventChecker.cachedData = null;
        assertFalse(DailyEventChecker.checkFirstDay("p", "e").getShouldReport());
        assertFalse(DailyEventChecker.DailyResult.getIsFirstDay());
    }
}
