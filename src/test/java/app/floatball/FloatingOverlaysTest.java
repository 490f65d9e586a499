/*
 * Robolectric tests cover the floating ball's overlays other than the menu: notification danmaku,
 * the danmaku lane layout, and where the sound-effect bubble sits next to the ball. Setup launches
 * MainActivity, allows overlays, asks Dart for "showFloatingBall" and keeps the
 * FloatingBallService, whose windows the tests read. Tests that change the orientation mode in
 * DeviceUtil set it back to 1 in finally.
 */
package app.floatball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;

import com.example.ttchat_floating_ball.service.FloatingBallService;
import com.norviza.ttchat.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import app.floating.window2.FloatingBallWindow;
import app.support.device.DensityUtil;
import app.support.device.DeviceUtil;
import danmaku.model.scheduler.DanmakuQueue;
import host.Dart;
import host.Device;
import host.ServiceHost;

@RunWith(RobolectricTestRunner.class)
public class FloatingOverlaysTest {
    private static final String CH = "ttchat_floating_ball";
    private Dart dart;
    private FloatingBallService service;

    @Before
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = new Dart(activity.getFlutterEngine());
        ShadowSettings.setCanDrawOverlays(true);
        dart.call(CH, "showFloatingBall", Map.of("myUserId", "u1", "isMale", true, "myNickName", "Ann", "myAvatarUrl", ""));
        Dart.idle(100);
        service = (FloatingBallService) ServiceHost.get(FloatingBallService.class);
    }

    @Test
    public void notificationsBecomeDanmakuOnlyInLandscape() {
        Map<String, Object> note = Map.of("title", "Ann", "content", "hello", "icon", "", "appName", "whatsapp");
        // In mode 1, a notification from Dart creates no danmaku window; in mode 2 it does.
        DeviceUtil.setOrientationMode(1);
        dart.call(CH, "setNotification", note);
        assertNull(service.danmakuWindow);
        DeviceUtil.setOrientationMode(2);
        try {
            dart.call(CH, "setNotification", note);
            assertNotNull(service.danmakuWindow);
        } finally {
            // The orientation mode is set through a static call, so it is put back to 1 for the
            // tests that follow.
            DeviceUtil.setOrientationMode(1);
        }
    }

    @Test
    public void danmakuLanesAre36dpHighAnd2dpApart() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // One lane is 36 dp converted to pixels for the test context's density.
        int lane = DensityUtil.dipToPx(context, 36);
        DanmakuQueue queue = new DanmakuQueue(context);
        // A height of exactly three lanes gives three slots, and slot 1 starts one lane plus a 2
        // dp gap down; at density 1 that is 36 + 2 = 38 px.
        queue.initSlots(400, lane * 3);
        assertEquals(3, queue.slots.length);
        assertEquals(lane + DensityUtil.dipToPx(context, 2), queue.slots[1].slotTop);
        // A height one pixel short of a single lane leaves no slot at all.
        queue.initSlots(400, lane - 1);
        assertEquals(0, queue.slots.length);
    }

    @Test
    public void theBubbleSitsRightOfALeftBallAndLeftOfARightBall() throws Exception {
        Map<String, Object> sound = new HashMap<>();
        sound.put("hasSound", true);
        sound.put("isSoundEffectShow", true);
        sound.put("soundEffectContent", "Nice shot!");
        sound.put("effectType", "sound");
        dart.call(CH, "setFloatingBallChannelHasSound", sound);
        Dart.idle(100);
        FloatingBallWindow ball = service.ballWindow;
        // layoutParams is private, so reflection is used to move the ball by setting its x
        // directly before each placeBubble call.
        Field f = FloatingBallWindow.class.getDeclaredField("layoutParams");
        f.setAccessible(true);
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) f.get(ball);
        int screen = DeviceUtil.getScreenWidth(RuntimeEnvironment.getApplication());

        // When the ball is at x 0, the bubble's x equals the ball width, so it begins at the
        // ball's right edge.
        at.x = 0;
        service.bubbleWindow.placeBubble("Nice shot!");
        assertEquals(ball.getBallWidth(), service.bubbleWindow.layoutParams.x);

        // When the ball is at the screen width, the bubble has to lie to the ball's left.
        at.x = screen;
        service.bubbleWindow.placeBubble("Nice shot!");
        int x = service.bubbleWindow.layoutParams.x;
        // Its right edge, 290 dp on in portrait, meets the ball's left edge.
        assertEquals(screen - ball.getBallWidth(), x + DensityUtil.dipToPx(RuntimeEnvironment.getApplication(), 290));
        assertTrue(service.bubbleWindow.isShowing());
    }

    private Map<String, Object> effect(String type, String replyBtnShow) {
        // The map is copied into a HashMap because Map.of is immutable and the puts below add four
        // more entries.
        Map<String, Object> effect = new HashMap<>(Map.of("hasSound", true, "isSoundEffectShow", true, "soundEffectContent", "Nice shot!",
                "messageId", "m-" + type, "soundEffectId", "e7", "soundReplyId", "r7", "soundReplyName", "Thanks", "sendUid", "u2"));
        effect.put("effectType", type);
        effect.put("replyBtnShow", replyBtnShow);
        effect.put("url", "");
        effect.put("replyUserInfoList", "[]");
        return effect;
    }

    @Test
    public void aReplyWaitingForATapTakesItWhereItShows() {
        // With replyBtnShow "2", the reply sits in its waiting state and its loadingLayout is
        // shown with a real width.
        dart.call(CH, "setFloatingBallChannelHasSound", effect("sound", "2"));
        Dart.idle(100);
        View waiting = service.bubbleWindow.bubbleView.replyView.loadingLayout;
        assertTrue(waiting.isShown() && waiting.getWidth() > 0);
        int[] at = new int[2];
        waiting.getLocationOnScreen(at);
        float x = at[0] + waiting.getWidth() / 2f, y = at[1] + waiting.getHeight() / 2f;
        // A down and an up at the same point, passed through the device double, counts as a tap on
        // the waiting view; it sends a play request that carries soundReplyId r7.
        Device.touch(x, y, x, y);
        Dart.idle(50);
        assertTrue(dart.received.toString(), dart.received.stream().anyMatch(s -> s.startsWith(CH + " setAppPlaySoundEffect") && s.contains("\"soundReplyId\":\"r7\"")));
    }

    @Test
    public void aPictureBubbleInLandscapeLiesLeftOfABallDockedRight() {
        // The "+land" qualifier switches resources to landscape, and configurationChanged hands
        // the new configuration to the hosted services.
        RuntimeEnvironment.setQualifiers("+land");
        ServiceHost.configurationChanged(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        try {
            dart.call(CH, "setFloatingBallChannelHasSound", effect("image", ""));
            Dart.idle(100);
            View bubble = service.bubbleWindow.bubbleView;
            // Its wrap-content window is as wide as the picture it shows, and lies left of the ball.
            assertTrue(bubble.isShown());
            int screen = DeviceUtil.getScreenWidth(RuntimeEnvironment.getApplication());
            // The width is capped at the screen and the height is free, so a wrap-content bubble
            // measures to its picture's width, which is expected to be 64 dp.
            bubble.measure(View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            assertEquals(DensityUtil.dipToPx(RuntimeEnvironment.getApplication(), 64), bubble.getMeasuredWidth());
            // The bubble's right edge must not pass the ball's x.
            assertTrue(service.bubbleWindow.layoutParams.x + bubble.getMeasuredWidth() <= service.ballWindow.getBallX());
        } finally {
            DeviceUtil.setOrientationMode(1);
        }
    }
}
