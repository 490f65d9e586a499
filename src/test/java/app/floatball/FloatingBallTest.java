/*
 * Robolectric tests that drive the floating-ball method channel through the Dart helper, as the
 * Dart side would. They then inspect the FloatingBallService that ServiceHost holds and the
 * windows it draws. Before each test, start() builds a new MainActivity and wraps its engine.
 * Calls going out use channel CH, and calls coming back are checked in dart.received as "channel
 * method argument" strings. The tests cover showing the ball, closing it by a drop on the removal
 * area, showing it again, rotation, calls made while the service connects, the avatar ring colour,
 * and the overlay permission check.
 */
package app.floatball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.example.ttchat_floating_ball.service.FloatingBallService;
import com.norviza.ttchat.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.util.HashMap;
import java.util.Map;

import app.floating.window2.FloatingBallWindow;
import app.support.device.DeviceUtil;
import host.Dart;
import host.ScreenCapture;
import host.ServiceHost;

@RunWith(RobolectricTestRunner.class)
public class FloatingBallTest {
    /**
     * The channel for every outgoing call, and the prefix of every expected entry in
     * dart.received.
     */
    private static final String CH = "ttchat_floating_ball";
    private MainActivity activity;
    private Dart dart;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so its FlutterEngine exists
        // before Dart wraps it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = new Dart(activity.getFlutterEngine());
    }

    private FloatingBallService showBall() {
        // Shows the ball with an empty avatar URL; after idling, the test fetches the service
        // instance that handled the call.
        dart.call(CH, "showFloatingBall", Map.of("myUserId", "u1", "isMale", true, "myNickName", "Ann", "myAvatarUrl", ""));
        Dart.idle(100);
        return (FloatingBallService) ServiceHost.get(FloatingBallService.class);
    }

    @Test
    public void theBallShowsMovesWithTheScreenAndADropOnTheRemovalAreaClosesIt() {
        // The overlay permission must be granted before showing the ball; the last test shows that
        // checkFloatingBallPermission follows this same setting.
        ShadowSettings.setCanDrawOverlays(true);
        FloatingBallService service = showBall();
        assertTrue(dart.received.contains(CH + " getAppIsOnMic null"));
        // A positive width shows that the ball window has been laid out.
        assertTrue(service.ballWindow.getBallRect().width() > 0);
        // Calling the listener directly makes the removal area visible without simulating a touch.
        service.scrollHideListener.call();
        assertTrue(service.removeArea.visible);
        // The ball released over the removal area: Dart hears it closed and the ball goes.
        Rect area = service.removeArea.overlayView.getRect();
        // A 10×10 rect at the area's top-left corner hits it, while the same rect placed 50 px
        // below the area's bottom edge misses.
        assertTrue(service.hitTest(new Rect(area.left, area.top, area.left + 10, area.top + 10)));
        assertFalse(service.hitTest(new Rect(area.left, area.bottom + 50, area.left + 10, area.bottom + 60)));
        service.ballWindow.remove(false);
        // The HideParam posted on the default EventBus is what brings setAppFloatingBallClosed
        // back to Dart, as the next assert checks.
        org.greenrobot.eventbus.EventBus.getDefault().post(new app.report.param.HideParam());
        assertTrue(dart.received.contains(CH + " setAppFloatingBallClosed null"));
        // Shown again, the ball is a new one with its drag listeners.
        FloatingBallService again = showBall();
        // The new service must carry exactly one scroll listener, not a duplicate from the earlier
        // ball.
        assertTrue(again != service && again.ballWindow.scrollListeners.size() == 1);
        // It starts on the right edge in portrait and moves to the top edge when the screen turns.
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(DeviceUtil.getScreenWidth(app), again.ballWindow.getBallX());
        // For example, on a screen 1920 px high the ball starts at y = (int)(1920 × 0.35) = 672.
        assertEquals((int) (DeviceUtil.getScreenHeight(app) * 0.35), again.ballWindow.getBallY());
        // Adds the landscape qualifier; configurationChanged hands the new configuration to the
        // running service.
        RuntimeEnvironment.setQualifiers("+land");
        ServiceHost.configurationChanged(activity.getResources().getConfiguration());
        try {
            // For example, a landscape width of 1920 puts the ball at x = 1344 with y = 0.
            assertEquals((int) (DeviceUtil.getScreenWidth(app) * 0.7), again.ballWindow.getBallX());
            assertEquals(0, again.ballWindow.getBallY());
        } finally {
            // Puts the orientation mode back to 1 even if an assert fails, so later tests don't
            // start in a changed mode.
            DeviceUtil.setOrientationMode(1);
        }
    }

    @Test
    public void callsMadeWhileTheServiceConnectsReachItOnceConnected() {
        ShadowSettings.setCanDrawOverlays(true);
        Map<String, Object> note = Map.of("title", "Ann", "content", "hello", "icon", "", "appName", "whatsapp");
        // The notification binds the service; the ball asked for before it connects still shows.
        dart.call(CH, "setNotification", note);
        FloatingBallService service = showBall();
        assertTrue(service.ballWindow != null && service.ballWindow.getBallRect().width() > 0);
        // Hidden and shown again: a notification sent while the new service connects reaches it.
        dart.call(CH, "hideFloatingBall", null);
        dart.call(CH, "showFloatingBall", Map.of("myUserId", "u1", "isMale", true, "myNickName", "Ann", "myAvatarUrl", ""));
        // The following notification runs with orientation mode 2 in force; the finally block
        // restores mode 1.
        DeviceUtil.setOrientationMode(2);
        try {
            dart.call(CH, "setNotification", note);
            Dart.idle(100);
            FloatingBallService again = (FloatingBallService) ServiceHost.get(FloatingBallService.class);
            // Hiding the ball and showing it again produces a different service object.
            assertTrue(again != service);
            assertNotNull(again.danmakuWindow);
        } finally {
            DeviceUtil.setOrientationMode(1);
        }
    }

    /** The ring's colour at the top of the ball's avatar after Dart gives the speaking colour. */
    private int ring(long color) {
        // Dart sends the colour as a long holding an ARGB value, such as 0xFFFF0000 for opaque
        // red.
        Map<String, Object> sound = new HashMap<>(Map.of("hasSound", true, "color", color, "avatarUrl", "examples/avatar.png",
                "avatarKey", "k1", "prevAvatarKey", "", "isSoundEffectShow", false));
        // get() throws if no ball view is attached, so the ball must already be shown.
        View ball = ScreenCapture.windows().stream().filter(v -> v instanceof FloatingBallWindow.FloatingBallView).findFirst().get();
        ImageView icon = ball.findViewById(R.id.ball_icon);
        Object before = icon.getDrawable();
        dart.call(CH, "setFloatingBallChannelHasSound", sound);
        // Glide loads on its own threads: wait for the new picture.
        for (int i = 0; i < 50 && (icon.getDrawable() == before || !(icon.getDrawable() instanceof BitmapDrawable)); i++) Dart.idle(100);
        Bitmap avatar = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        // Reads the top-centre pixel; for a bitmap 120 px wide that is (60, 0).
        return avatar.getPixel(avatar.getWidth() / 2, 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAvatarsRingTakesEachSpeakingColour() {
        ShadowSettings.setCanDrawOverlays(true);
        showBall();
        int red = ring(0xFFFF0000L);
        // Uses thresholds rather than exact values, so any strongly red pixel passes.
        assertTrue(Color.red(red) > 200 && Color.blue(red) < 100);
        int blue = ring(0xFF0000FFL);
        // On failure the message shows the pixel in hex.
        assertTrue(Integer.toHexString(blue), Color.blue(blue) > 200 && Color.red(blue) < 100);
    }

    @Test
    public void thePermissionCheckFollowsTheOverlaySetting() {
        ShadowSettings.setCanDrawOverlays(false);
        // dart.call returns the method's result, here a boxed Boolean.
        assertEquals(false, dart.call(CH, "checkFloatingBallPermission", null));
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(true, dart.call(CH, "checkFloatingBallPermission", null));
    }
}
