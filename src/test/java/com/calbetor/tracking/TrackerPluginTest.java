/*
 * Tests the event tracking plugin end to end: Dart calls initSdk and track, the events land in a
 * SQLite store, and setting a token sends them as one gzipped protobuf batch to a local HTTP
 * server running on a background thread. That server puts each request's path, authorization
 * header, project header and unzipped body in a queue that the tests poll. It answers 200 or 401
 * according to the shared status field. Further tests check the argument error codes, the
 * storage's fetch and delete rules, and how the config clamps its sizes.
 */
package com.calbetor.tracking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Build;

import com.google.protobuf.Any;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.WireFormat;
import com.norviza.ttchat.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import analytics.events.storage.EventStorage;
import analytics.events.storage.SqliteEventStorage;
import app.settings.SdkConfig;
import host.Dart;
import io.flutter.plugin.common.FlutterException;
import sky.engine.proto.MetricLogBatch;

@RunWith(RobolectricTestRunner.class)
public class TrackerPluginTest {
    private ServerSocket server;
    /**
     * Filled by the server thread and drained by the tests with a timed poll, so a request that
     * never arrives gives null instead of hanging.
     */
    private final LinkedBlockingQueue<String[]> requests = new LinkedBlockingQueue<>(); // path, auth, project, body
    /**
     * Volatile because the test thread sets it and the server thread reads it for each reply; 401
     * selects the refusal, and any other value gives 200.
     */
    private volatile int status = 200;
    private Dart dart;
    /**
     * Taken from the engine's plugin registry so tests can reach its tracker, reporter and store
     * fields directly.
     */
    private TrackerPlugin plugin;

    @Before
    public void start() throws Exception {
        // A plain socket server, so that the header "errorcode" keeps its case on the wire.
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // Serves one request per connection. Once stop() closes the server socket, accept throws,
        // the catch swallows it, and the loop condition ends the thread.
        Thread serving = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    // A request line of method, path and version splits on spaces, so index 1 is
                    // the path with its query, for example /log?size=2.
                    String path = in.readLine().split(" ")[1];
                    Map<String, String> headers = new HashMap<>();
                    // DataInputStream.readLine drops the line ending, so the blank line that ends
                    // the headers reads as empty; names are lower-cased so the lookups below
                    // ignore the client's casing.
                    for (String line; !(line = in.readLine()).isEmpty(); ) {
                        headers.put(line.substring(0, line.indexOf(':')).toLowerCase(), line.substring(line.indexOf(':') + 1).trim());
                    }
                    // The body must come with Content-Length: without it parseInt(null) throws,
                    // and the request is dropped with no answer.
                    byte[] body = new byte[Integer.parseInt(headers.get("content-length"))];
                    in.readFully(body);
                    // A body that is not gzip also throws here, and nothing is queued.
                    body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
                    // ISO-8859-1 maps each byte to one char and back, so the binary protobuf
                    // survives being held as a String; the test turns it back with the same
                    // charset.
                    requests.add(new String[]{path, headers.get("authorization"), headers.get("x-client-project-id"), new String(body, "ISO-8859-1")});
                    // Only a 401 reply carries the lower-case errorcode header.
                    String head = status == 401 ? "401 Unauthorized\r\nerrorcode: 401" : "200 OK";
                    socket.getOutputStream().write(("HTTP/1.1 " + head + "\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok").getBytes());
                } catch (Exception closed) {
                    // the test is over
                }
            }
        });
        // A daemon thread, so a thread still blocked in accept cannot keep the JVM running.
        serving.setDaemon(true);
        serving.start();
        // setup() takes the activity through create, start and resume, which brings up its Flutter
        // engine with the plugins registered.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = new Dart(activity.getFlutterEngine());
        plugin = (TrackerPlugin) activity.getFlutterEngine().getPlugins().get(TrackerPlugin.class);
    }

    @After
    public void stop() throws Exception {
        // Ends the server thread's loop; each test gets a fresh port because the server binds port
        // 0.
        server.close();
    }

    /**
     * Initialises the SDK for project p1 against the local server and tracks two events. It then
     * waits, about 3 s per step, first for the database file and then for both rows to be pending.
     * The waits end without failing, so a slow worker shows up in the later assertions.
     */
    private void initTrackTwice() throws Exception {
        String url = "http://127.0.0.1:" + server.getLocalPort() + "/log";
        assertEquals(null, dart.call("skyengine_flutter_sdk", "initSdk", Map.of("projectId", "p1", "serverURL", url)));
        for (String s : new String[]{"one", "two"}) {
            assertEquals(null, dart.call("skyengine_flutter_sdk", "track", Map.of("bytes", s.getBytes(), "typeUrl", "t/" + s)));
        }
        // The test thread reads the store only once the worker has created it.
        Context ctx = RuntimeEnvironment.getApplication();
        // The database file is named after the project, as the storage test's "gone" database at
        // se_pb_data_gone also shows.
        for (int i = 0; i < 300 && !ctx.getDatabasePath("se_pb_data_p1").exists(); i++) Dart.idle(10);
        for (int i = 0; i < 300 && pending() < 2; i++) Dart.idle(10);
    }

    private int pending() {
        // Pending rows are those not yet handed out in a batch; fetched rows drop out of this
        // count but stay in countEvents until they are removed.
        return plugin.tracker.reporter.store.storage.countPending("events");
    }

    /** Values of one field of a message, as the wire format holds them. */
    private static List<ByteString> field(ByteString message, int number) throws Exception {
        List<ByteString> out = new ArrayList<>();
        CodedInputStream in = message.newCodedInput();
        // readTag returns 0 at the end of the input. Each match is read as length-delimited bytes,
        // so the field asked for must be a message, string or bytes, and a repeated field comes
        // back in wire order.
        for (int tag; (tag = in.readTag()) != 0; ) {
            if (WireFormat.getTagFieldNumber(tag) == number) out.add(in.readBytes());
            else in.skipField(tag);
        }
        return out;
    }

    @Test
    public void trackedEventsGoUpAsOneGzippedBatchOnceTheTokenIsSet() throws Exception {
        initTrackTwice();
        // Setting the token is what starts the upload of the two stored rows.
        assertEquals(null, dart.call("skyengine_flutter_sdk", "setToken", Map.of("oauthToken", "abc")));
        String[] r = requests.poll(10, TimeUnit.SECONDS);
        // The size query equals the number of events in the batch.
        assertEquals("/log?size=2", r[0]);
        assertEquals("Bearer abc", r[1]);
        assertEquals("p1", r[2]);
        ByteString body = ByteString.copyFrom(r[3], "ISO-8859-1");
        // Throws if the body is not a valid batch message; the parsed result is not otherwise
        // used.
        MetricLogBatch.getDefaultInstance().getParserForType().parseFrom(body);
        // Batch field 1 holds the events in tracking order, each with its Any in field 2.
        List<ByteString> events = field(body, 1);
        assertEquals(2, events.size());
        assertEquals("two", Any.parseFrom(field(events.get(1), 2).get(0)).getValue().toStringUtf8());
        Any first = Any.parseFrom(field(events.get(0), 2).get(0));
        assertEquals("t/one", first.getTypeUrl());
        assertEquals("one", first.getValue().toStringUtf8());
        // Batch field 2 is a single message of device values: its field 7 is the manufacturer,
        // trimmed and upper-cased, and its field 10 is the OS release.
        assertEquals(1, field(body, 2).size());
        ByteString constants = field(body, 2).get(0);
        assertEquals(Build.MANUFACTURER.trim().toUpperCase(), field(constants, 7).get(0).toStringUtf8());
        assertEquals(Build.VERSION.RELEASE, field(constants, 10).get(0).toStringUtf8());
        // Rows are deleted only after the successful reply, so the count is polled down to zero.
        for (int i = 0; i < 300 && plugin.tracker.reporter.store.storage.countEvents("events") > 0; i++) Dart.idle(10);
        assertEquals(0, plugin.tracker.reporter.store.storage.countEvents("events"));
    }

    @Test
    public void aRefusedTokenIsSentBackToDartAndTheRowsStay() throws Exception {
        // Set before init so the server's very first reply is already the refusal.
        status = 401;
        initTrackTwice();
        dart.call("skyengine_flutter_sdk", "setToken", Map.of("oauthToken", "abc"));
        // Only waits for the request to arrive; its content is not checked here.
        requests.poll(10, TimeUnit.SECONDS);
        for (int i = 0; i < 300 && dart.received.isEmpty(); i++) Dart.idle(10);
        // The plugin calls onTokenExpired with the refused token on a second channel, and the two
        // rows go back to pending instead of being deleted.
        assertEquals(List.of("skyengine_flutter_sdk2 onTokenExpired \"abc\""), dart.received);
        assertEquals(2, pending());
    }

    @Test
    public void badArgumentsAndCallsBeforeInitGiveTheirCodes() {
        // No initSdk runs in this test. An empty token gets 105 and a track without bytes gets 103
        // even though nothing is initialised, so those argument checks come before the check that
        // gives 106 for a valid token. Bytes sent as a String get 104, and initSdk without
        // serverURL gets 101.
        assertEquals("106", error("setToken", Map.of("oauthToken", "abc")));
        assertEquals("105", error("setToken", Map.of("oauthToken", "")));
        assertEquals("103", error("track", Map.of("typeUrl", "t")));
        assertEquals("104", error("track", Map.of("bytes", "text", "typeUrl", "t")));
        assertEquals("101", error("initSdk", Map.of("projectId", "p1")));
    }

    /**
     * Returns the FlutterException code, or "no error" for any other reply, including
     * NOT_IMPLEMENTED and NO_REPLY.
     */
    private String error(String method, Object args) {
        try {
            dart.call("skyengine_flutter_sdk", method, args);
            return "no error";
        } catch (FlutterException e) {
            return e.code;
        }
    }

    @Test
    public void storageHandsOutTheOldestPendingRowsAndDeletesOnlyWhatItIsTold() {
        Context ctx = RuntimeEnvironment.getApplication();
        // A fresh store named "rules"; insertEvent returns 0 when a row is stored and -1 when it
        // is not.
        SqliteEventStorage storage = new SqliteEventStorage(ctx, "rules");
        for (byte b = 1; b <= 3; b++) assertEquals(0, storage.insertEvent("events", new byte[]{b}));
        // fetchBatch hands out the oldest pending rows in insertion order and takes them out of
        // the pending count, so one of the three rows stays pending.
        EventStorage.EventBatch batch = storage.fetchBatch("events", 2);
        assertArrayEquals(new byte[]{1}, batch.payloads.get(0));
        assertArrayEquals(new byte[]{2}, batch.payloads.get(1));
        assertEquals(1, storage.countPending("events"));
        // Row 3 is now the only pending row, so a second fetch returns it even though there is
        // room for two.
        assertArrayEquals(new byte[]{3}, storage.fetchBatch("events", 2).payloads.get(0));
        // With false, markFlushed makes rows 1 and 2 pending again without deleting them, while
        // row 3 stays handed out.
        storage.markFlushed("events", new HashSet<>(batch.ids), false);
        assertEquals(2, storage.countPending("events"));
        // Deletes rows 1 and 2; row 3 remains, counted by countEvents but not as pending.
        storage.removeEventIds("events", new HashSet<>(batch.ids));
        // A table the database does not hold takes no row, neither there nor in "events".
        assertEquals(-1, storage.insertEvent("other", new byte[]{4}));
        assertEquals(1, storage.countEvents("events"));
        assertEquals(0, storage.countPending("events"));
        // A database that cannot be opened stores nothing and says so.
        ctx.getDatabasePath("se_pb_data_gone").mkdirs();
        assertEquals(-1, new SqliteEventStorage(ctx, "gone").insertEvent("events", new byte[]{1}));
    }

    @Test
    public void configClampsIntervalPageAndBulkSizes() {
        // The interval is clamped to 5 to 60 s with a default of 10 s; page size and flush bulk
        // size are each clamped to 10 to 200.
        SdkConfig c = new SdkConfig();
        assertEquals(10000, c.getIntervalMillis());
        c.setIntervalSeconds(1);
        assertEquals(5000, c.getIntervalMillis());
        c.setIntervalSeconds(600);
        assertEquals(60000, c.getIntervalMillis());
        c.setPageSize(3);
        assertEquals(10, c.getPageSize());
        c.setPageSize(500);
        assertEquals(200, c.getPageSize());
        c.setFlushBulkSize(3);
        assertEquals(10, c.getFlushBulkSize());
        c.setFlushBulkSize(500);
        assertEquals(200, c.getFlushBulkSize());
    }
}
