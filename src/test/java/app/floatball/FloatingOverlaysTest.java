package app.floatball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
        DeviceUtil.setOrientationMode(1);
        dart.call(CH, "setNotification", note);
        assertNull(service.notifier);
        DeviceUtil.setOrientationMode(2);
        dart.call(CH, "setNotification", note);
        assertNotNull(service.notifier);
    }

    @Test
    public void danmakuLanesAre36dpHighAnd2dpApart() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        int lane = DensityUtil.dipToPx(context, 36);
        DanmakuQueue queue = new DanmakuQueue(context);
        queue.initSlots(400, lane * 3);
        assertEquals(3, queue.slots.length);
        assertEquals(lane + DensityUtil.dipToPx(context, 2), queue.slots[1].slotTop);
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
        Field f = FloatingBallWindow.class.getDeclaredField("layoutParams");
        f.setAccessible(true);
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) f.get(ball);
        int screen = DeviceUtil.getScreenWidth(RuntimeEnvironment.getApplication());

        at.x = 0;
        service.dockWindow.placeBubble("Nice shot!");
        assertEquals(ball.getBallWidth(), service.dockWindow.layoutParams.x);

        at.x = screen;
        service.dockWindow.placeBubble("Nice shot!");
        int x = service.dockWindow.layoutParams.x;
        assertTrue(x > 0 && x < screen - ball.getBallWidth() - DensityUtil.dipToPx(RuntimeEnvironment.getApplication(), 20));
        assertTrue(service.dockWindow.isShowing());
    }
}
