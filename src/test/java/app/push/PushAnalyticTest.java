/*
 * Exercises the push analytics plugin over its two method channels, PUSH and XM. Those channels
 * keep aliases, topics, accounts and a badge count. Push arrivals delivered to the XM receiver,
 * the Firebase receiver and the HW push service are reported as signed, gzip-then-Base64 POSTs to
 * a local HttpServer started for each test. config() points the plugin at that server's port,
 * deliver hands intents to receivers, and nextEvent waits for one request, checks its signature
 * and decodes its single event. The remaining tests call PayloadEncoder, BylinkReporter and
 * PushData directly.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.util.Base64;

import androidx.work.Data;

import com.dorratro.core.plugin.push_message_analytic.firebase.TTFirebaseMessagingReceiver;
import com.dorratro.core.plugin.push_message_analytic.hw.HWPushService;
import com.dorratro.core.plugin.push_message_analytic.worker.DataCompressType;
import com.dorratro.core.plugin.push_message_analytic.worker.DataConfig;
import com.dorratro.core.plugin.push_message_analytic.worker.DataEncodeType;
import com.dorratro.core.plugin.push_message_analytic.xm.XMMessageReceiver;
import com.google.gson.Gson;
import com.norviza.ttchat.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.push.analytic.xm.PrefsStore;
import host.Dart;
import io.flutter.plugin.common.FlutterException;
import push.analytic.core.data.BylinkReporter;
import push.analytic.core.data.PayloadEncoder;
import push.analytic.core.data.PushData;

@RunWith(RobolectricTestRunner.class)
public class PushAnalyticTest {
    private static final String PUSH = "plugins.dorratro.com/push_message_analytic";
    private static final String XM = "plugins.dorratro.com/xm_push_channel";
    private MainActivity activity;
    private Dart dart;
    private HttpServer server;
    /** Each request the server got: "path?query" then the body. */
    private final LinkedBlockingQueue<String[]> posts = new LinkedBlockingQueue<>();

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = new Dart(activity.getFlutterEngine());
        // Port 0 lets the system choose a free port, and backlog 0 takes the system default.
        // config reads the chosen port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // Element 0 is the method, a space, the raw path, a question mark and the raw query.
            // Element 1 is the body as UTF-8 text, and element 2 is the clientPackageId header.
            posts.add(new String[]{exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath() + "?"
                    + exchange.getRequestURI().getRawQuery(), new String(body, StandardCharsets.UTF_8),
                    exchange.getRequestHeaders().getFirst("clientPackageId")});
            // Length -1 sends a 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        // stop(0) closes at once, so no delay runs between tests.
        server.stop(0);
    }

    private String config() {
        // The secretKey here is what nextEvent signs with. GZIP plus BASE64 is what nextEvent
        // decodes, and $device_id and the package name reappear in the checks.
        return "{\"serverConfig\":{\"serverUrl\":\"http://127.0.0.1:" + server.getAddress().getPort() + "\",\"serverPath\":\"/track\","
                + "\"secretKey\":\"s3cret\",\"accessKey\":\"ak\",\"serverScope\":\"push\",\"appName\":\"ttchat\"},"
                + "\"dataConfig\":{\"compressType\":\"GZIP\",\"encodeType\":\"BASE64\",\"elementIdPrefix\":\"\",\"proxyVersion\":2},"
                + "\"clientInfo\":{\"appName\":\"ttchat\",\"appVersion\":\"1.2\",\"appBuildNumber\":\"7\",\"appPackageName\":\"com.norviza.ttchat\"},"
                + "\"deviceInfo\":{\"$device_id\":\"dev1\"}}";
    }

    /** The next POST: checks its signature with the secret key and returns the decoded body's one event. */
    private Map<?, ?> nextEvent() throws Exception {
        String[] post = null;
        // Idles 10 ms per round for at most 3000 rounds, about 30 seconds, letting queued work run
        // until a request lands.
        for (int i = 0; i < 3000 && post == null; i++) {
            Dart.idle(10);
            post = posts.poll();
        }
        if (post == null) fail("no POST arrived");
        assertEquals("com.norviza.ttchat", post[2]);
        // The signed text is the query from its start up to &signature=. For a query
        // "access_key=ak&...&tonce=T&signature=S", the HMAC input is
        // "POST|/track|access_key=ak&...&tonce=T".
        String query = post[0].substring(post[0].indexOf('?') + 1, post[0].indexOf("&signature="));
        // compress=2 and encode=1 appear for the GZIP and BASE64 set in config.
        assertTrue(post[0].startsWith("POST /track?access_key=ak&api_name=push&compress=2&encode=1&tonce="));
        // 11 is the length of "&signature=", so the rest of the line is the hex signature.
        assertEquals(hmac("s3cret", "POST|/track|" + query), post[0].substring(post[0].indexOf("&signature=") + 11));
        // Undoes the encoding in reverse: Base64 decode, then gunzip, then read as UTF-8.
        String json = new String(new GZIPInputStream(new ByteArrayInputStream(Base64.decode(post[1], Base64.DEFAULT))).readAllBytes(), StandardCharsets.UTF_8);
        List<?> data = (List<?>) new Gson().fromJson(json, Map.class).get("data");
        assertEquals(1, data.size());
        return (Map<?, ?>) data.get(0);
    }

    private static String hmac(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        // Two lower-case hex digits per byte, so a SHA-256 MAC gives 64 characters.
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private void deliver(BroadcastReceiver receiver, Intent intent) {
        // Calls onReceive directly with the application context, so no broadcast dispatch is
        // involved.
        receiver.onReceive(activity.getApplicationContext(), intent);
    }

    @Test
    public void theChannelsKeepAliasesTopicsAndAccountsAndAnswerEachCall() {
        assertNull(dart.call(XM, "xm_set_alias", Map.of("alias", "a1", "category", "c")));
        assertNull(dart.call(XM, "xm_subscribe", Map.of("topic", "news", "category", "c")));
        assertNull(dart.call(XM, "xm_set_user_account", Map.of("userAccount", "u9", "category", "c")));
        assertEquals(List.of("a1"), dart.call(XM, "xm_get_all_alias", null));
        // The topic subscribed through XM is read back on PUSH, so both channels answer from the
        // same stored lists.
        assertEquals(List.of("news"), dart.call(PUSH, "xm_get_all_topic", null));
        assertEquals(List.of("u9"), dart.call(XM, "xm_get_all_user_account", null));
        assertNull(dart.call(XM, "xm_unset_alias", Map.of("alias", "a1", "category", "c")));
        assertEquals(List.of(), dart.call(XM, "xm_get_all_alias", null));
        // With no registration in this runtime, these calls answer an empty id, false and false.
        assertEquals("", dart.call(XM, "xm_get_reg_id", null));
        assertEquals(false, dart.call(XM, "xm_is_push_enable", null));
        assertEquals(false, dart.call(XM, "xm_is_xiaomi_device", null));
        assertNull(dart.call(XM, "xm_init", Map.of("appId", "id", "appKey", "key")));
        assertNull(dart.call(PUSH, "savePushBadgeCount", Map.of("count", 4, "key", "push_badge_count_key")));
        // The count is stored in preferences under the key passed in the call.
        assertEquals(4, PrefsStore.INSTANCE.getInt("push_badge_count_key", activity));
        assertEquals(true, dart.call(PUSH, "isEnableNotificationAndChannel", null));
        // A click on an XM notification reaches the activity, which hands it to Dart.
        activity.onNewIntent(new Intent("com.norviza.ttchat.xmpush.action").putExtra("url", "ttchat://x"));
        // Extras of the intent go under data and notification stays empty. org.json writes the
        // slashes of the URL escaped.
        assertEquals(XM + " xm_on_resume {\"notification\":{},\"data\":{\"url\":\"ttchat:\\/\\/x\"}}", dart.received.get(0));
    }

    @Test
    public void aMissingParameterIsAnsweredWithOneError() {
        // Each of these methods gets an empty map and must fail with the code Missing parameter.
        for (String method : new String[]{"xm_set_alias", "xm_unsubscribe", "xm_init"}) {
            try {
                dart.call(XM, method, Map.of());
                fail(method);
            } catch (FlutterException e) {
                assertEquals("Missing parameter", e.code);
            }
        }
        // A second reply would throw inside the handler and be logged.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.throwable instanceof IllegalStateException));
    }

    @Test
    public void arrivalsOfEachPushSdkArePostedSignedOnceAndRaiseTheBadge() throws Exception {
        // uid 42 becomes the event's distinct_id, and commonParams are merged into its properties,
        // as channel gp below shows.
        assertEquals(true, dart.call(PUSH, "Messaging#initBylinkConfig", Map.of("config", config(), "uid", "42", "commonParams", Map.of("channel", "gp"))));
        dart.call(PUSH, "savePushBadgeCount", Map.of("count", 4, "key", "push_badge_count_key"));
        // A fresh id for each run keeps the duplicate check from treating the message as already
        // reported.
        String id = "m" + System.nanoTime();
        // Extras map onto properties: push_type as is, seq as push_id, uid as peer_id and body as
        // content.
        Intent arrived = new Intent("com.xiaomi.mipush.MESSAGE_ARRIVED").putExtra("messageId", id).putExtra("push_type", "im")
                .putExtra("seq", "s1").putExtra("uid", "7").putExtra("body", "hi");
        deliver(new XMMessageReceiver(), arrived);
        Map<?, ?> event = nextEvent();
        assertEquals("app_sys_push_arrival", event.get("event"));
        assertEquals("42", event.get("distinct_id"));
        Map<?, ?> props = (Map<?, ?>) event.get("properties");
        assertEquals("im", props.get("push_type"));
        assertEquals("s1", props.get("push_id"));
        assertEquals("7", props.get("peer_id"));
        assertEquals("hi", props.get("content"));
        // Gson reads JSON numbers in a Map as doubles. The platform number is 3 for the XM
        // receiver, 1 for Firebase and 2 for the HW service.
        assertEquals(3.0, props.get("platform"));
        assertEquals(true, props.get("$is_login_id"));
        assertEquals("gp", props.get("channel"));
        assertEquals("dev1", props.get("$device_id"));
        Intent badge = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())).findFirst().get();
        // The stored count of 4 plus this arrival gives 5.
        assertEquals(5, badge.getIntExtra("badge_count", 0));

        deliver(new XMMessageReceiver(), arrived);
        deliver(new TTFirebaseMessagingReceiver(), new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("collapse_key", "com.norviza.ttchat").putExtra("google.message_id", "f" + id).putExtra("seq", "s2"));
        // The repeated XM message is not sent again; the Firebase one is.
        props = (Map<?, ?>) nextEvent().get("properties");
        assertEquals("s2", props.get("push_id"));
        assertEquals(1.0, props.get("platform"));

        Intent hms = new Intent("com.huawei.push.action.MESSAGING_EVENT").putExtra("message_type", "received_message")
                .putExtra("message_id", "h" + id).putExtra("data", "{\"push_type\":\"hw\"}");
        // The service is created through Robolectric, then given the intent. push_type comes from
        // the JSON in its data extra.
        Robolectric.buildService(HWPushService.class, hms).create().get().onStartCommand(hms, 0, 1);
        props = (Map<?, ?>) nextEvent().get("properties");
        assertEquals("hw", props.get("push_type"));
        assertEquals(2.0, props.get("platform"));

        // A message without notified is a pass-through: it is reported and also sent to Dart as
        // onReceivePassThroughMessage.
        deliver(new XMMessageReceiver(), new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("messageId", "p" + id).putExtra("seq", "s3"));
        assertEquals("s3", ((Map<?, ?>) nextEvent().get("properties")).get("push_id"));
        assertTrue(dart.received.stream().anyMatch(m -> m.startsWith(XM + " onReceivePassThroughMessage ") && m.contains("\"messageId\":\"p" + id)));

        // With notified set, the message acts as a click. It starts an activity resolving to
        // MainActivity with the url extra, and nothing has been posted when checked just after.
        deliver(new XMMessageReceiver(), new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("notified", true).putExtra("url", "u"));
        Intent click = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), activity.getPackageManager().resolveActivity(click, 0).activityInfo.name);
        assertEquals("u", click.getStringExtra("url"));
        assertTrue(posts.isEmpty());
    }

    @Test
    public void payloadIsCompressedThenBase64AsTheDataConfigSays() throws Exception {
        String text = "{\"a\":\"é\"}";
        // A null config gives GZIP followed by Base64.
        byte[] gzip = Base64.decode(PayloadEncoder.INSTANCE.encode(null, text), Base64.DEFAULT);
        assertEquals(text, new String(new GZIPInputStream(new ByteArrayInputStream(gzip)).readAllBytes(), StandardCharsets.UTF_8));
        // ZLIB output is read back with InflaterInputStream, which expects the zlib format.
        DataConfig zlib = new DataConfig(DataCompressType.ZLIB, DataEncodeType.BASE64, "", true, 1);
        byte[] deflated = Base64.decode(PayloadEncoder.INSTANCE.encode(zlib, text), Base64.DEFAULT);
        assertEquals(text, new String(new InflaterInputStream(new ByteArrayInputStream(deflated)).readAllBytes(), StandardCharsets.UTF_8));
        // If either step is NONE, the text comes back unchanged. This happens with compress NONE
        // even when encode is BASE64, and with encode NONE even when compress is GZIP.
        assertEquals(text, PayloadEncoder.INSTANCE.encode(new DataConfig(DataCompressType.NONE, DataEncodeType.BASE64, "", true, 1), text));
        assertEquals(text, PayloadEncoder.INSTANCE.encode(new DataConfig(DataCompressType.GZIP, DataEncodeType.NONE, "", true, 1), text));
    }

    @Test
    public void aMessageIdIsReportedOnceAndOnlyDataWithTypeOrSeqCounts() {
        BylinkReporter reporter = new BylinkReporter();
        assertFalse(reporter.isDuplicateMessage("x"));
        assertTrue(reporter.isDuplicateMessage("x"));
        // A null id is not a duplicate on its first call, yet it is recorded as the text "null",
        // which then counts as seen.
        assertFalse(reporter.isDuplicateMessage(null));
        assertTrue(reporter.isDuplicateMessage("null"));
        // A map carrying neither push_type nor seq is invalid; seq alone is enough to count.
        assertTrue(reporter.isInvalidData(Map.of("uid", "1")));
        assertFalse(reporter.isInvalidData(Map.of("seq", "1")));
    }

    @Test
    public void pushDataRoundTripsThroughWorkData() {
        PushData data = new PushData(Map.of("data", Map.of("seq", "1"), "messageId", "m"), 3, 2, 1, 0);
        Data input = data.toInputData();
        // PushData must equal itself after going through WorkManager Data and back.
        assertEquals(data, PushData.Companion.fromInputData(input));
        // Data holding only msg_from cannot be turned back into PushData and gives null.
        assertNull(PushData.Companion.fromInputData(new Data.Builder().putInt("msg_from", 1).build()));
    }
}
