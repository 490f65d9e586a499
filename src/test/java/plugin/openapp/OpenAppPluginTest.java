/*
 * Drives the openapp method channel of a real MainActivity under Robolectric through the Dart
 * helper, checking what each call answers and which activity it starts. start builds the activity
 * and installs com.example.game, then empties the queue of started activities. Each test therefore
 * pops, in call order, only the intents its own calls started.
 */
package plugin.openapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.norviza.ttchat.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import host.Dart;
import host.Device;
import io.flutter.plugin.common.FlutterException;

@RunWith(RobolectricTestRunner.class)
public class OpenAppPluginTest {
    private Dart dart;
    private ShadowApplication app;

    @Before
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = new Dart(activity.getFlutterEngine());
        app = shadowOf(activity.getApplication());
        new Device().install("com.example.game");
        app.clearNextStartedActivities(); // the permission request made at start
    }

    @Test
    public void openAppStartsTheInstalledAppElseItsStorePage() {
        // open_app answers null on success and starts the package's launch activity.
        assertNull(dart.call("openapp", "open_app", Map.of("argument_package_name", "com.example.game")));
        Intent launch = app.getNextStartedActivity();
        assertEquals("com.example.game.MainActivity", launch.getComponent().getClassName());
        // The launch must carry FLAG_ACTIVITY_NEW_TASK; the mask test passes whatever other flags
        // are set.
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // For a package that is not installed, open_app falls back to its store page: a market URI
        // restricted to the com.android.vending package.
        assertNull(dart.call("openapp", "open_app", Map.of("argument_package_name", "com.example.absent")));
        Intent store = app.getNextStartedActivity();
        assertEquals("market://details?id=com.example.absent", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void anInstalledAppWithoutLauncherStartsNothing() {
        // A package installed with no activities has no launch intent to resolve.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.service";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        assertNull(dart.call("openapp", "open_app", Map.of("argument_package_name", "com.example.service")));
        // Even so, the call answers null and starts nothing.
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void checkAppExitNeedsAPackageName() {
        assertEquals(true, dart.call("openapp", "check_app_exit", Map.of("argument_package_name", "com.example.game")));
        assertEquals(false, dart.call("openapp", "check_app_exit", Map.of("argument_package_name", "com.example.absent")));
        // An empty package name must fail with code "-1"; the AssertionError is not a
        // FlutterException, so it escapes the catch and fails the test if no error comes.
        try {
            dart.call("openapp", "check_app_exit", Map.of("argument_package_name", ""));
            throw new AssertionError("no error");
        } catch (FlutterException e) {
            assertEquals("-1", e.code);
        }
    }

    @Test
    public void autoStartSettingOpensTheVendorScreenOrTheAppDetails() {
        // With Robolectric's default manufacturer, the call opens the app-details screen by action
        // alone, with no explicit component.
        assertEquals(true, dart.call("openapp", "auto_start_setting", null));
        Intent details = app.getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        assertNull(details.getComponent());
        // MANUFACTURER is a static final field, so it is changed by reflection; after that, the
        // same call targets the security-center package.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        assertEquals(true, dart.call("openapp", "auto_start_setting", null));
        assertEquals("com.miui.securitycenter", app.getNextStartedActivity().getComponent().getPackageName());
        // A method the plugin does not know is answered with Dart.NOT_IMPLEMENTED.
        assertEquals(Dart.NOT_IMPLEMENTED, dart.call("openapp", "nothing", null));
    }
}
