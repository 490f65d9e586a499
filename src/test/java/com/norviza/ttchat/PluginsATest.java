/*
 * Drives the small plugins through their channels on a live activity: memory figures, screen size,
 * locale, the wakelock pigeon API, and an app store channel read from the APK's signing block. The
 * activity controller is kept so tests can step the lifecycle, then check the snapshot image and
 * the time stored on destroy. Each test builds its own activity and installs a Dart helper on its
 * engine.
 */
package com.norviza.ttchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.appsflyer.AppsFlyerLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import host.Dart;
import host.Values;

/** The small plugins of the app (memory, resolution, locale, wakelock, app store channel) and MainActivity's own jobs. */
@RunWith(RobolectricTestRunner.class)
public class PluginsATest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Dart dart;

    @Before
    public void start() {
        // Kept so tests can pause, stop, restart and destroy this same activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        dart = new Dart(activity.getFlutterEngine());
    }

    @Test
    public void memoryResolutionAndLocale() {
        Map<?, ?> memory = (Map<?, ?>) dart.call("apm", "getMemoryInfo", null);
        // The memory map has eight entries; only max is checked, and only for being positive.
        assertEquals(8, memory.size());
        assertTrue(((Number) memory.get("max")).longValue() > 0);
        // The expected size comes from the display's real metrics, so the check holds for any
        // configured screen.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        Map<?, ?> resolution = (Map<?, ?>) dart.call("ttchat_analytic", "getResolution", null);
        assertEquals(metrics.widthPixels, resolution.get("width"));
        assertEquals(metrics.heightPixels, resolution.get("height"));
        assertEquals("Android 15", dart.call("ttchat_analytic", "getPlatformVersion", null));
        // The locale plugin reports the default locale's language code.
        assertEquals("en", dart.call("com.dorratro/sys_locale", "getDefaultLocaleCode", null));
        assertEquals(true, dart.call("com.dorratro/sys_locale", "printLocale", null));
    }

    private Object wakelock(String method, Object message) {
        // Pigeon channels are named by API and method. The reply is a map holding "result" on
        // success or "error" on failure, or null when the engine replies with no bytes.
        return ((Map<?, ?>) dart.send("dev.flutter.pigeon.WakelockApi." + method, message));
    }

    @Test
    public void wakelockSetsAndReadsTheKeepScreenOnFlag() {
        // The toggle request is a one-element list holding custom type 129 with an enable flag,
        // and success gives a null result.
        assertEquals(Collections.singletonMap("result", null),
                wakelock("toggle", List.of(new Values.Custom(129, Map.of("enable", true)))));
        // Enabling sets FLAG_KEEP_SCREEN_ON on the activity's window; disabling, further down,
        // clears it.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // isEnabled answers with custom type 128 holding the flag's state.
        Values.Custom enabled = (Values.Custom) ((Map<?, ?>) wakelock("isEnabled", null)).get("result");
        assertEquals(128, enabled.type);
        assertEquals(Map.of("enabled", true), enabled.value);
        wakelock("toggle", List.of(new Values.Custom(129, Map.of("enable", false))));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void wakelockRefusesAMissingMessageAndWorksOnlyWithAnActivity() {
        // A null message in the argument list gives an error whose code is the exception's simple
        // class name.
        Map<?, ?> error = (Map<?, ?>) ((Map<?, ?>) wakelock("toggle", Arrays.asList((Object) null))).get("error");
        assertEquals("NullPointerException", error.get("code"));
        // With the activity detached, the plugin has no window to act on.
        activity.getFlutterEngine().getActivityControlSurface().detachFromActivity();
        // NoActivityException is not a RuntimeException: the engine answers with nothing.
        assertNull(wakelock("isEnabled", null));
    }

    /** An APK whose signing block holds a channel entry (id 0x71777777) with that JSON. */
    private static File apkWithChannel(String json) throws Exception {
        byte[] value = json.getBytes(StandardCharsets.UTF_8);
        // One ID-value pair: an 8-byte length prefix, a 4-byte id and the value.
        int pairs = 12 + value.length;
        // For a 10-byte JSON there are 22 bytes of pairs, then 24 for the trailing size and the
        // 16-byte magic, then the 22-byte end record: 8 + 22 + 24 + 22 = 76 bytes.
        ByteBuffer b = ByteBuffer.allocate(8 + pairs + 24 + 22).order(ByteOrder.LITTLE_ENDIAN);
        // The leading block size counts everything after itself (pairs, trailing size and magic),
        // while the pair's own length covers its id and value.
        b.putLong(pairs + 24).putLong(4 + value.length).putInt(0x71777777).put(value);
        b.putLong(pairs + 24).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        // The central directory offset points just past the signing block, which is where a reader
        // looks for the block's trailing size and magic.
        int centralDirectory = b.position();
        // The ZIP end-of-central-directory record: signature, disk numbers, entry counts,
        // directory size, the offset and comment length, 22 bytes in all, with no entries and no
        // comment.
        b.putInt(0x06054b50).putInt(0).putShort((short) 0).putShort((short) 0).putInt(0).putInt(centralDirectory).putShort((short) 0);
        File apk = File.createTempFile("base", ".apk");
        Files.write(apk.toPath(), b.array());
        return apk;
    }

    @Test
    public void appStoreChannelComesFromTheApk() throws Exception {
        // The app's own APK has no channel entry, so the channel is null.
        assertNull(dart.call("app_store_channel", "getAppChannel", null));
        // The plugin reads the channel from the APK at sourceDir, so pointing sourceDir at the
        // built file changes the answer.
        activity.getApplicationInfo().sourceDir = apkWithChannel("{\"channel\":\"google\",\"campaign\":\"spring\"}").getPath();
        assertEquals("google", dart.call("app_store_channel", "getAppChannel", null));
        assertEquals(Map.of("channel", "google", "campaign", "spring"), dart.call("app_store_channel", "getAppChannelInfo", null));
        // With no argument the APK's channel is used, and with a string argument that string is
        // used. Either way the value is returned and set as AppsFlyerLib's out-of-store value.
        assertEquals("google", dart.call("app_store_channel", "setChannelForAppsflyer", null));
        assertEquals("huawei", dart.call("app_store_channel", "setChannelForAppsflyer", "huawei"));
        assertEquals("huawei", AppsFlyerLib.getInstance().getOutOfStore(activity));
    }

    @Test
    public void preinstallNameNeedsAMap() {
        // A map argument is accepted and answered with null; any other argument is an error with
        // this fixed code.
        assertNull(dart.call("app_store_channel", "setPreinstallName", Map.of("campaign", "c")));
        try {
            dart.call("app_store_channel", "setPreinstallName", "media");
            // Reached only when the call gave no error; the AssertionError is not caught by the
            // FlutterException clause.
            throw new AssertionError("no error");
        } catch (io.flutter.plugin.common.FlutterException e) {
            assertEquals("setPreinstallName error", e.code);
        }
        assertEquals(Dart.NOT_IMPLEMENTED, dart.call("app_store_channel", "nothing", null));
    }

    @Test
    public void snapshotShowsWhileTheUiIsAwayAndClearsAfterItReturns() {
        // Going to the background puts a snapshot drawable in the image view behind Flutter's
        // view.
        controller.pause().stop();
        assertNotNull(activity.imageView.getDrawable());
        controller.restart().resume();
        // idleFor advances the main looper's clock. The snapshot is still there 400 ms after
        // resume and gone by 600 ms, so it is cleared somewhere between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNotNull(activity.imageView.getDrawable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(activity.imageView.getDrawable());
    }

    @Test
    public void destroyStoresItsTimeForDart() {
        long before = System.currentTimeMillis();
        // Destroy writes the current time in milliseconds under a "flutter." key in
        // FlutterSharedPreferences, the file that Dart's shared preferences read.
        controller.pause().stop().destroy();
        long stored = activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).getLong("flutter.onDestroyDateTime", 0);
        // Comparing with the time taken before destroy rules out both the default 0 and any older
        // value.
        assertTrue(stored >= before);
    }
}
