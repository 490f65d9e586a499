/*
 * Checks what the app's intent plugins expose to Dart after MainActivity receives intents, either
 * directly through onNewIntent or by way of relay activities that forward to it. Each test starts
 * a fresh MainActivity under Robolectric, may subscribe an event stream with a listen call whose
 * argument selects which sink gets events, then delivers intents. It then queries the messages
 * channel or the launch-intent channel and inspects the harness's received list of events. Latest
 * values can be read repeatedly, initial values are handed out once, and reset methods clear what
 * was kept.
 */
package app.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dorratro.ttchat.push.TTPushActivity;
import com.dorratro.ttchat.share.ShareDelegateActivity;
import com.norviza.ttchat.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import host.Dart;
import host.Values;

/** Deep links, shared text, push clicks and tt-actions reaching Dart through MainActivity and the registered plugins. */
@RunWith(RobolectricTestRunner.class)
public class IntentJobsTest {
    /**
     * Channel for the getters and resets of the kept link, share text and push map.
     */
    private static final String MESSAGES = "receive_intent/messages";
    private MainActivity activity;
    private Dart dart;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = new Dart(activity.getFlutterEngine());
    }

    /** Starts a relay activity and hands what it starts to the running MainActivity, as singleTask does. */
    private Intent relay(Class<? extends Activity> relay, Intent intent) {
        // A relay must finish itself after forwarding the intent.
        assertTrue(Robolectric.buildActivity(relay, intent).setup().get().isFinishing());
        // Takes the intent the relay started from the shadow application; it must target
        // MainActivity.
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        activity.onNewIntent(started);
        return started;
    }

    @Test
    public void deepLinkIsKeptAndStreamed() {
        // The argument "uni_link" selects the deep-link sink; another argument gets no events, as
        // the silent-sink test shows.
        dart.call("receive_intent/events-uni-link", "listen", "uni_link");
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ttchat://main?tab=me")));
        assertEquals("ttchat://main?tab=me", dart.call(MESSAGES, "getLatestLink", null));
        assertEquals("ttchat://main?tab=me", dart.call(MESSAGES, "getInitialLink", null));
        // The link event is the first entry received, rendered through Values.show.
        assertEquals("receive_intent/events-uni-link event " + Values.show("ttchat://main?tab=me"), dart.received.get(0));
        // The initial link is handed out once; later links change only the latest one.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ttchat://main?tab=message")));
        // The initial link was already read above, so a second read gives null.
        assertNull(dart.call(MESSAGES, "getInitialLink", null));
        assertEquals("ttchat://main?tab=message", dart.call(MESSAGES, "getLatestLink", null));
        assertNull(dart.call(MESSAGES, "resetLinkText", null));
    }

    @Test
    public void sharedTextComesThroughTheShareRelay() {
        dart.call("receive_intent/events-share-text", "listen", "share_text");
        relay(ShareDelegateActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello"));
        assertEquals("hello", dart.call(MESSAGES, "getLatestShareText", null));
        assertEquals("hello", dart.call(MESSAGES, "getInitialShareText", null));
        assertTrue(dart.received.get(0).startsWith("receive_intent/events-share-text"));
        // The launch information reflects the relayed intent: action "share" with the shared text
        // as data.
        Map<?, ?> launch = (Map<?, ?>) dart.call("com.dorratro/flutter_app_intent", "getAppLaunchIntent", null);
        assertEquals("share", launch.get("action_desc"));
        assertEquals("hello", launch.get("data"));
        assertNull(dart.call(MESSAGES, "resetShareText", null));
    }

    @Test
    public void pushClickComesThroughThePushRelay() {
        dart.call("receive_intent/tt-action", "listen", "push");
        // Only url, title and push_type are supplied, yet the map has 8 entries, with defaults
        // such as act_id "-1" and an empty body.
        relay(TTPushActivity.class, new Intent().putExtra("url", "ttchat://main?tab=message").putExtra("title", "T").putExtra("push_type", "2"));
        Map<?, ?> push = (Map<?, ?>) dart.call(MESSAGES, "getPushMap", null);
        assertEquals("ttchat://main?tab=message", push.get("url"));
        assertEquals("T", push.get("title"));
        assertEquals("-1", push.get("act_id"));
        assertEquals("", push.get("body"));
        assertEquals(8, push.size());
        assertTrue(dart.received.get(0).startsWith("receive_intent/tt-action"));
        assertNull(dart.call(MESSAGES, "resetPushMap", null));
        // After reset, getPushMap returns an empty map, not null.
        assertEquals(0, ((Map<?, ?>) dart.call(MESSAGES, "getPushMap", null)).size());
    }

    @Test
    public void actionArgFlagsBecomeTtActions() {
        dart.call("receive_intent/tt-action", "listen", "tt_action");
        // Index is the flag: flags 0 and 6 expect no action_arg, while flags 1 to 5 each expect a
        // link.
        String[] links = {null, "ttchat://main?tab=entertainment&from_notice_bar=SHOW_GAME_BOOSTER", "ttchat://main?tab=me&me_treasure_box",
                "ttchat://main?tab=entertainment&from_notice_bar=SHOW_ONLINE_FRIENDS", "ttchat://main?tab=message", "ttchat://mySettingOther?from=0", null};
        for (int flag = 0; flag < links.length; flag++) {
            Intent intent = new Intent("com.dorratro.ttchat.action").putExtra("action_arg_flag", flag);
            activity.onNewIntent(intent);
            // The action_arg is checked on the same Intent object passed in, so the link is
            // expected to be written back onto it.
            assertEquals(links[flag], intent.getStringExtra("action_arg"));
        }
        assertEquals(5 + 2, dart.received.size());
        // Index 2 is checked for the link that flag 2 maps to.
        assertTrue(dart.received.get(2).contains("me_treasure_box"));
    }

    @Test
    public void listenArgumentPicksTheSinkAndOthersStaySilent() {
        // "other" selects no sink, so neither the link nor the share below reaches received.
        dart.call("receive_intent/events-uni-link", "listen", "other");
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ttchat://a")));
        // A share with type image/png is not kept as shared text, so getLatestShareText stays
        // null.
        activity.onNewIntent(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_TEXT, "pic"));
        assertEquals(0, dart.received.size());
        assertNull(dart.call(MESSAGES, "getLatestShareText", null));
        // Unknown methods answer with the harness's NOT_IMPLEMENTED marker.
        assertEquals(Dart.NOT_IMPLEMENTED, dart.call(MESSAGES, "nothing", null));
    }

    @Test
    public void launchIntentIsClassified() {
        // Each row holds an action, a click_action extra and the expected description; the extra
        // decides when the action is null or unrecognised, and "other" results when neither is
        // known.
        String[][] table = {
                {"android.intent.action.MAIN", null, "main"},
                {"com.dorratro.ttchat.hwpush.action", null, "huawei_push"},
                {"com.norviza.ttchat.xmpush.action", null, "xiaomi_push"},
                {"FLUTTER_NOTIFICATION_CLICK", null, "firebase_push"},
                {"com.dorratro.ttchat.action", null, "other"},
                {null, "FLUTTER_NOTIFICATION_CLICK", "firebase_push"},
                {"x", "com.norviza.ttchat.xmpush.action", "xiaomi_push"},
                {"x", "y", "other"},
        };
        for (String[] row : table) {
            activity.onNewIntent(new Intent(row[0]).putExtra("click_action", row[1]).putExtra("n", 3));
            Map<?, ?> info = (Map<?, ?>) dart.call("com.dorratro/flutter_app_intent", "getAppLaunchIntent", null);
            assertEquals(row[0] + "/" + row[1], row[2], info.get("action_desc"));
            // Extras appear under "bundle" as strings, so the int 3 reads back as "3".
            assertEquals("3", ((Map<?, ?>) info.get("bundle")).get("n"));
        }
        // A VIEW intent with a URI is classed "deeplink", and data is the URI as a string.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ttchat://main?tab=me")));
        Map<?, ?> info = (Map<?, ?>) dart.call("com.dorratro/flutter_app_intent", "getAppLaunchIntent", null);
        assertEquals("deeplink", info.get("action_desc"));
        assertEquals("ttchat://main?tab=me", info.get("data"));
        // moveTaskToBack answers true under Robolectric.
        assertEquals(true, dart.call("com.dorratro/flutter_app_intent", "moveTaskToBack", null));
    }
}
