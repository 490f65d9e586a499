/*
 * Checks the activity's startup layout, a channel round trip through the engine's messenger, and
 * the forwarding of trim-memory callbacks to Dart.
 */
package com.norviza.ttchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import flutter.plugin.BylinkFlutterPlugin;
import host.Dart;
import io.flutter.embedding.android.FlutterView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private Dart dart;

    @Before
    public void start() {
        // Each test gets a fresh activity and engine, with a Dart helper installed on that engine
        // to record what the app sends.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = new Dart(activity.getFlutterEngine());
    }

    @Test
    public void startsThroughTheRegistrantWithTheSnapshotBehindTheFlutterView() {
        assertTrue(activity.getFlutterEngine().getPlugins().has(BylinkFlutterPlugin.class));
        // The activity's own root is the content view's first child. The ImageView sits at index
        // 0, below the FlutterView at index 1, so the image is drawn behind Flutter's view.
        FrameLayout root = activity.rootLayout;
        assertEquals(root, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(root.getChildAt(0) instanceof ImageView);
        assertTrue(root.getChildAt(1) instanceof FlutterView);
    }

    @Test
    public void aCallThroughTheMessengerReachesAPluginAndItsReplyComesBack() {
        assertEquals("Android 15", dart.call("bylink_flutter", "getPlatformVersion", null));
        // An unknown method on a registered channel comes back as notImplemented.
        assertEquals(Dart.NOT_IMPLEMENTED, dart.call("bylink_flutter", "nothing", null));
    }

    @Test
    public void trimMemoryReachesDart() {
        // The level reaches Dart unchanged, as the first message the app sends.
        activity.onTrimMemory(40);
        assertEquals("com.norviza.ttchat onTrimMemory 40", dart.received.get(0));
    }
}
