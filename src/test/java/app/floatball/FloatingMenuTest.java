/*
 * Robolectric tests drive the floating ball's menu through the "ttchat_floating_ball" method
 * channel. Setup launches MainActivity, wraps its Flutter engine in the Dart test double, allows
 * overlays, asks for the ball with "showFloatingBall" and then takes the running
 * FloatingBallService. Each test puts the map the service reads from getAppMenu into dart.answers
 * and fires the service's show listener to open the menu. It then taps or drags views and checks
 * the call strings recorded in dart.received. The intercept field is copied into that map, so a
 * test has to set it before openMenu.
 */
package app.floatball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.example.ttchat_floating_ball.service.FloatingBallService;
import com.norviza.ttchat.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.avatar.model.AvatarResponse;
import app.channel.panel.SoundEffectsMenuViewHolder;
import app.channel.panel.VolumeChannelPanel;
import app.floating.window.VoicePanelView;
import app.support.LocaleResources;
import app.support.SoundEffectParser;
import app.support.UserCache;
import app.sound.adapter.RetryLimiter;
import host.Dart;
import host.Device;
import host.ServiceHost;

@RunWith(RobolectricTestRunner.class)
public class FloatingMenuTest {
    /**
     * Every recorded call starts with this name and a space, as in "ttchat_floating_ball
     * getAppMenu null", so assertions build their prefixes from it.
     */
    private static final String CH = "ttchat_floating_ball";
    /**
     * Two sound effects, e1 "Hello" and e2 "GG", both in "Fun"; openMenu passes them as
     * soundEffect, so the effect grid has two tiles and adapter position 0 is e1.
     */
    private static final String EFFECTS = "[{\"id\":\"e1\",\"name\":\"Hello\",\"categoryName\":\"Fun\",\"effectType\":\"sound\"},"
            + "{\"id\":\"e2\",\"name\":\"GG\",\"categoryName\":\"Fun\",\"effectType\":\"sound\"}]";
    private Dart dart;
    private FloatingBallService service;
    /**
     * Sent as interceptNotificationState by the next openMenu; it stays false unless a test sets
     * it first.
     */
    private boolean intercept;
    @Before
    public void start() throws Exception {
        // The bus outlives a test: earlier tests' plugins must not answer this test's menu.
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        // The subscriber map is private, so reflection is needed to read which objects are
        // registered on the default bus.
        subscribers.setAccessible(true);
        // The keys are copied into a list first because unregister changes the map being walked;
        // only FloatingBallPlugin subscribers are removed.
        for (Object old : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            if (old instanceof FloatingBallPlugin) EventBus.getDefault().unregister(old);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Writes this package's listener component into the emulated secure setting that lists
        // enabled notification listeners.
        Settings.Secure.putString(activity.getContentResolver(), "enabled_notification_listeners", activity.getPackageName() + "/.Listener");
        dart = new Dart(activity.getFlutterEngine());
        // Overlay drawing is allowed before showFloatingBall, because the ball and its menu are
        // overlay windows.
        ShadowSettings.setCanDrawOverlays(true);
        UserCache.setListJson("[]");
        dart.call(CH, "showFloatingBall", Map.of("myUserId", "u1", "isMale", true, "myNickName", "Ann", "myAvatarUrl", ""));
        // Lets the work posted by showFloatingBall run before the service is looked up.
        Dart.idle(100);
        service = (FloatingBallService) ServiceHost.get(FloatingBallService.class);
    }

    private VoicePanelView openMenu(boolean onMic) {
        // With "[]" as the category list, the quick-chat type grid gets no categories.
        return openMenu(onMic, "[]");
    }

    private VoicePanelView openMenu(boolean onMic, String categories) {
        // These are the values the service gets back from Dart; for example, gameVolume 40 becomes
        // the left bar's progress, which the first test asserts.
        Map<String, Object> menu = new HashMap<>();
        menu.put("gameVolume", 40);
        menu.put("channelVolume", 70);
        menu.put("micVolume", 60);
        menu.put("micMute", false);
        menu.put("onMic", onMic);
        menu.put("onMicCount", 2);
        menu.put("volumeMute", false);
        menu.put("soundEffect", EFFECTS);
        menu.put("soundEffectConfig", categories);
        menu.put("micEnhance", true);
        menu.put("micMode", "HIGH_AUDIO_QUALITY_MODE");
        menu.put("bulletScreenState", true);
        menu.put("interceptNotificationState", intercept);
        // The key is channel, a space and the method name; the Dart double answers getAppMenu with
        // this map.
        dart.answers.put(CH + " getAppMenu", menu);
        // Firing the show listener stands in for a tap on the ball, and the service then asks Dart
        // for getAppMenu.
        service.showListener.call();
        Dart.idle(200);
        return service.floatingMenu.contentView;
    }

    private View tile(VoicePanelView panel, int position) {
        // Tiles come from the effect grid, so position 0 is e1 and position 1 is e2.
        return tile(panel.quickChatViews.effectGrid, position, ViewIds.soundItem);
    }

    private static View tile(RecyclerView list, int position, int id) {
        // A RecyclerView only binds holders once it is measured and laid out; a fixed 600 by 600
        // px box makes the first positions exist, so findViewHolderForAdapterPosition returns a
        // holder instead of null.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 600);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** A finger drags along the shown bar, from its start to the fraction given. */
    private static void drag(SeekBar bar, float to) {
        int[] at = new int[2];
        bar.getLocationOnScreen(at);
        // The touch starts 1 px inside the left edge at mid height and ends at start plus (width -
        // 1) times the fraction; for example, a 201 px bar at x 0 with to 0.3 goes from 1 to 61.
        float y = at[1] + bar.getHeight() / 2f, x = at[0] + 1;
        Device.touch(x, y, x + (bar.getWidth() - 1) * to, y);
    }

    @Test
    public void aTapOpensTheMenuWithDartsValuesAndItsControlsTalkToDart() {
        VoicePanelView panel = openMenu(true);
        // The menu request reached Dart with no arguments, which is recorded as "null".
        assertTrue(dart.received.contains(CH + " getAppMenu null"));
        assertEquals(40, panel.volumeControls.leftSeekBar.getProgress());
        assertEquals(2, panel.quickChatViews.effectAdapter.getItemCount());

        tile(panel, 0).performClick();
        Dart.idle(50);
        assertTrue(dart.received.toString(), dart.received.stream().anyMatch(s -> s.startsWith(CH + " setAppPlaySoundEffect") && s.contains("\"soundEffectId\":\"e1\"")));
        // playingPosition marks the tile that is playing; the finish call from Dart sets it back
        // to -1.
        assertEquals(0, panel.quickChatViews.effectAdapter.playingPosition);
        dart.call(CH, "setFloatingBallSoundEffectPlayFinish", null);
        assertEquals(-1, panel.quickChatViews.effectAdapter.playingPosition);
        // i % 2 for i = 1 to 6 taps e2, e1, e2, e1, e2, e1, so seven plays are asked for in quick
        // succession and the last toast is expected to start with "Too frequent".
        for (int i = 1; i < 7; i++) tile(panel, i % 2).performClick();
        Dart.idle(50);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Too frequent"));

        // Two other users on the mic plus a team code; the assertions below expect three rows in
        // the copy-ID list and TEAM42 in the code view.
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
        // Off the mic, a tile only shows this toast and no play request goes to Dart.
        assertEquals("Available only on mic", ShadowToast.getTextOfLatestToast());
        assertFalse(dart.received.stream().anyMatch(s -> s.contains("setAppPlaySoundEffect")));

        // A fresh limiter answers false for six attempts and true on the seventh.
        RetryLimiter limiter = new RetryLimiter();
        for (int i = 0; i < 6; i++) assertFalse(limiter.registerAttempt());
        assertTrue(limiter.registerAttempt());
    }

    @Test
    public void aCategoryOpensItsDetailPageWithoutTheEquippedEffectsAndTheRedDotFollowsDart() {
        // The red-dot flag is set before the menu opens, so the quick-chat entry is visible on the
        // first show.
        dart.call(CH, "setRedPointMoreQuickChatsVisible", true);
        // "Fun" holds e1, which is already among the equipped effects, and e3; its detail page is
        // expected to start with e3, and the type grid with one category.
        VoicePanelView panel = openMenu(true, "[{\"categoryName\":\"Fun\",\"categoryType\":\"sound\",\"messageList\":"
                + "[{\"id\":\"e1\",\"name\":\"Hello\"},{\"id\":\"e3\",\"name\":\"Wow\"}]},"
                + "{\"categoryName\":\"Old\",\"messageList\":[{\"id\":\"e2\",\"name\":\"GG\"}]}]");
        SoundEffectsMenuViewHolder quickChat = panel.quickChatViews;
        assertEquals(View.VISIBLE, quickChat.entryView.getVisibility());
        // Showing the red dot also reports a stats event to Dart named "quickchat_rebdot_show".
        assertTrue(dart.received.stream().anyMatch(s -> s.contains("methodOnStatsCallback") && s.contains("quickchat_rebdot_show")));
        assertEquals(1, quickChat.typeAdapter.getItemCount());

        tile(quickChat.typeGrid, 0, ViewIds.optionContainer).performClick();
        assertEquals(View.VISIBLE, quickChat.detailView.getVisibility());
        assertEquals(View.GONE, quickChat.listContainer.getVisibility());
        assertEquals("Fun", quickChat.detailView.title.getText().toString());
        tile(quickChat.detailView.recyclerView, 0, ViewIds.soundItem).performClick();
        Dart.idle(50);
        assertTrue(dart.received.stream().anyMatch(s -> s.startsWith(CH + " setAppPlaySoundEffect") && s.contains("\"soundEffectId\":\"e3\"")));
        // The panel's visibility is saved so the test can check that closing the detail page
        // leaves it unchanged.
        int guide = quickChat.panel.getVisibility();
        quickChat.detailView.container.performClick();
        assertEquals(View.GONE, quickChat.detailView.getVisibility());
        assertEquals(View.VISIBLE, quickChat.listContainer.getVisibility());
        assertEquals(guide, quickChat.panel.getVisibility());

        dart.call(CH, "setRedPointMoreQuickChatsVisible", false);
        // The menu is hidden and opened again so the entry's visibility is read again after Dart
        // cleared the flag.
        panel.hide();
        openMenu(true);
        assertEquals(View.GONE, quickChat.entryView.getVisibility());
    }

    @Test
    public void theSoundsTabSwitchesAndTheGuideAndInviteButtonsTalkToDart() {
        // This has to come before openMenu, which copies the flag into the getAppMenu answer.
        intercept = true;
        VoicePanelView panel = openMenu(true);
        panel.tabViews.soundsTab.performClick();
        Dart.idle(100);
        VolumeChannelPanel sounds = panel.volumeControls;
        // On the mic in this mode the channel, mic and game bars show; a finger drags each.
        drag(sounds.volumeSeekBar, 0.3f);
        // Released again within half a second: the bar's last level still reaches Dart.
        drag(sounds.volumeSeekBar, 0.6f);
        drag(sounds.rightSeekBar, 0.8f);
        drag(sounds.leftSeekBar, 0.55f);
        Dart.idle(50);
        // The first drag's level, 0.3 of the bar, reaches Dart at once as 30.
        assertTrue(dart.received.toString(), dart.received.contains(CH + " setAppChannelVolume 30"));
        // Moving the main looper on by 500 ms lets the delayed send for the second drag fire,
        // giving 60.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(dart.received.contains(CH + " setAppChannelVolume 60"));
        assertTrue(dart.received.contains(CH + " setAppMicVolume 80"));
        assertTrue(dart.received.contains(CH + " setAppGameVolume 55"));
        assertTrue(sounds.soundSwitch.isChecked());
        // Four toggles follow; the assertions expect mic enhance sent as false, a bullet-screen
        // call, channel mute sent as true and the "Available only on mic" toast.
        sounds.soundSwitch.performClick();
        sounds.musicSwitch.performClick();
        sounds.muteIcon.performClick();
        sounds.vibrationSwitch.performClick();
        Dart.idle(50);
        assertTrue(dart.received.contains(CH + " setAppMicEnhance false"));
        assertTrue(dart.received.stream().anyMatch(s -> s.startsWith(CH + " setBulletScreen ")));
        assertTrue(dart.received.contains(CH + " setAppChannelVolumeMute true"));
        assertEquals("Available only on mic", ShadowToast.getTextOfLatestToast());

        // With Dart reporting that the app is not in the foreground, the guide button is expected
        // to send setAppOpen with tag 0.
        dart.answers.put(CH + " getAppIsForeground", false);
        panel.tabViews.guideButton.performClick();
        Dart.idle(50);
        assertTrue(dart.received.toString(), dart.received.stream().anyMatch(s -> s.startsWith(CH + " setAppOpen {\"tag\":0")));

        // The guide closed the menu; opened again, its invite button closes the ball.
        openMenu(true).onMicViews.footerView.performClick();
        assertTrue(dart.received.contains(CH + " setAppFloatingBallClosed null"));
    }

    @Test
    public void theMenuInDartsLanguageLeavesTheAppsOwnLocale() {
        // Dart switches the floating ball to French; the assertion expects the panel's context
        // configuration to still report English.
        dart.call(CH, "setFloatingBallLocale", "fr");
        try {
            VoicePanelView panel = openMenu(true);
            assertEquals("en", panel.getContext().getResources().getConfiguration().getLocales().get(0).getLanguage());
        } finally {
            // LocaleResources.language is static, so it is reset in finally to keep later tests in
            // English even if the assertion fails.
            LocaleResources.language = "en";
        }
    }

    @Test
    public void theParserKeepsEffectsBeforeABadEntryAndMapsCategories() {
        // The bare 7 stops parsing: e1 before it is kept and e2 after it is dropped, leaving one
        // effect.
        assertEquals(1, SoundEffectParser.parseSounds("[{\"id\":\"e1\"},7,{\"id\":\"e2\"}]").size());
        AvatarResponse category = SoundEffectParser.parseCategories("[{\"categoryName\":\"Fun\",\"categoryType\":\"image\"}]").get(0);
        assertEquals("Fun", category.getCategoryName());
        assertEquals("image", category.getCategoryType());
        // A category without a messageList maps to an empty item list.
        assertTrue(category.getItems().isEmpty());
    }
}
