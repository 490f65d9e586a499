package app.floatball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.example.ttchat_floating_ball.service.FloatingBallService;
import com.norviza.ttchat.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import app.floating.window.VoicePanelView;
import app.sound.adapter.RetryLimiter;
import host.Dart;
import host.ServiceHost;

@RunWith(RobolectricTestRunner.class)
public class FloatingMenuTest {
    private static final String CH = "ttchat_floating_ball";
    private static final String EFFECTS = "[{\"id\":\"e1\",\"name\":\"Hello\",\"categoryName\":\"Fun\",\"effectType\":\"sound\"},"
            + "{\"id\":\"e2\",\"name\":\"GG\",\"categoryName\":\"Fun\",\"effectType\":\"sound\"}]";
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

    private VoicePanelView openMenu(boolean onMic) {
        Map<String, Object> menu = new HashMap<>();
        menu.put("gameVolume", 40);
        menu.put("channelVolume", 70);
        menu.put("micVolume", 60);
        menu.put("micMute", false);
        menu.put("onMic", onMic);
        menu.put("onMicCount", 2);
        menu.put("volumeMute", false);
        menu.put("soundEffect", EFFECTS);
        menu.put("soundEffectConfig", "[]");
        menu.put("micEnhance", true);
        menu.put("micMode", "HIGH_AUDIO_QUALITY_MODE");
        menu.put("bulletScreenState", true);
        menu.put("interceptNotificationState", false);
        dart.answers.put(CH + " getAppMenu", menu);
        service.showListener.call();
        Dart.idle(200);
        return service.floatingMenu.contentView;
    }

    private View tile(VoicePanelView panel, int position) {
        RecyclerView list = panel.quickChatViews.effectGrid;
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 600);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(ViewIds.soundItem);
    }

    @Test
    public void aTapOpensTheMenuWithDartsValuesAndItsControlsTalkToDart() {
        VoicePanelView panel = openMenu(true);
        assertTrue(dart.received.contains(CH + " getAppMenu null"));
        assertEquals(40, panel.volumeControls.leftSeekBar.getProgress());
        assertEquals(2, panel.quickChatViews.effectAdapter.getItemCount());

        SeekBar game = panel.volumeControls.leftSeekBar;
        game.setProgress(55);
        shadowOf(game).getOnSeekBarChangeListener().onStopTrackingTouch(game);
        Dart.idle(50);
        assertTrue(dart.received.contains(CH + " setAppGameVolume 55"));

        tile(panel, 0).performClick();
        Dart.idle(50);
        assertTrue(dart.received.toString(), dart.received.stream().anyMatch(s -> s.startsWith(CH + " setAppPlaySoundEffect") && s.contains("\"soundEffectId\":\"e1\"")));

        dart.call(CH, "updateCopyIdUserList", Map.of("onMicUserExceptMeList",
                "[{\"uid\":\"u2\",\"nickname\":\"Bob\",\"gameId\":\"G-200\"},{\"uid\":\"u3\",\"nickname\":\"Cy\",\"gameId\":\"G-300\"}]",
                "currChannelId", "c1", "latestTeamCode", "{\"teamCode\":\"TEAM42\",\"copyToast\":\"Copied\"}"));
        panel.tabViews.copyIdTab.performClick();
        Dart.idle(50);
        assertEquals(3, ((RecyclerView) panel.copyIdPanel.listView).getAdapter().getItemCount());
        assertEquals("TEAM42", panel.copyIdPanel.itemHolder.codeView.getText().toString());
    }

    @Test
    public void offTheMicATileOnlyToastsAndTooManyTapsLock() {
        VoicePanelView panel = openMenu(false);
        tile(panel, 0).performClick();
        Dart.idle(50);
        assertEquals("Available only on mic", ShadowToast.getTextOfLatestToast());
        assertFalse(dart.received.stream().anyMatch(s -> s.contains("setAppPlaySoundEffect")));

        RetryLimiter limiter = new RetryLimiter();
        for (int i = 0; i < 6; i++) assertFalse(limiter.registerAttempt());
        assertTrue(limiter.registerAttempt());
    }
}
