/*
 * Drives the gRPC plugin through the Dart harness, using method-channel calls, against a fresh
 * EchoServer for each test. A test creates a channel with createChannel, opens calls with
 * startCall, sends bytes with writeData, and then polls the harness's received log, filtered to
 * one call id, until an expected entry arrives. Replies are compared as strings: headers, then
 * messages whose bytes appear as base64 under a "$bytes" key, then trailers carrying metadata, a
 * numeric status code and a message. Channel and call ids share one counter, so no two ids in the
 * run are equal.
 */
package app.grpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.norviza.ttchat.MainActivity;
import host.Dart;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.FlutterException;
import io.grpc.TlsServerCredentials;

/** "grpc_plugin" as Dart calls it, against EchoServer on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class GrpcPluginTest {
    /**
     * Static so ids keep rising across test methods, since JUnit makes a new instance for each;
     * channel ids and call ids come from the same counter.
     */
    private static int ids = 100;
    private EchoServer server;
    private FlutterEngine engine;
    private Dart dart;

    @Before
    public void start() throws Exception {
        server = new EchoServer("0");
        // The plugin under test is reached through this activity's engine; the first test checks
        // that it is registered there.
        engine = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine();
        dart = new Dart(engine);
    }

    @After
    public void stop() {
        // Only the server is stopped here; the engine and its channels are left as they are.
        server.close();
    }

    @Test
    public void unaryCallEchoesThroughTheRegisteredPlugin() {
        assertTrue(engine.getPlugins().has(GrpcPlugin.class));
        // The last argument is the call kind: the tests use 0 for unary, 1 for server streaming
        // and 2 for bidi.
        int call = start(channel(false, null), "Unary", 0);
        write(call, "hello");
        // Expects headers at index 0, the one echoed message at 1, and trailers with empty
        // metadata, status 0 and an empty message at 2.
        List<String> r = replies(call, "didReceiveTrailers");
        assertTrue(r.get(0).startsWith("didReceiveHeaders [" + call + ",{"));
        assertEquals("didReceiveMessage [" + call + "," + bytes("hello") + "]", r.get(1));
        assertEquals("didReceiveTrailers [" + call + ",{},0,\"\"]", r.get(2));
        assertNull(dart.call("grpc_plugin", "closeCall", call));
    }

    @Test
    public void serverStreamAndBidiDeliverEveryMessage() {
        int channel = channel(false, null);
        int stream = start(channel, "Stream", 1);
        write(stream, "tick");
        List<String> r = replies(stream, "didReceiveTrailers");
        // Stream sends three ticks, so entries 1 to 3 are messages and index 4 holds the trailers.
        assertEquals(3, count(r, "didReceiveMessage [" + stream + "," + bytes("tick") + "]"));
        assertEquals("didReceiveTrailers [" + stream + ",{},0,\"\"]", r.get(4));

        int chat = start(channel, "Chat", 2);
        write(chat, "a");
        // Waits for the first echo before writing the second, so the two messages reach Dart in a
        // known order.
        replies(chat, "didReceiveMessage");
        write(chat, "b");
        replies(chat, "didReceiveMessage [" + chat + "," + bytes("b"));
        // Chat completes only on half-close, so closing the call here is what produces the status
        // 0 trailers awaited below.
        dart.call("grpc_plugin", "closeCall", chat);
        r = replies(chat, "didReceiveTrailers");
        // subList(1, 4) skips the headers at index 0.
        assertEquals(List.of("didReceiveMessage [" + chat + "," + bytes("a") + "]",
                "didReceiveMessage [" + chat + "," + bytes("b") + "]",
                "didReceiveTrailers [" + chat + ",{},0,\"\"]"), r.subList(1, 4));
    }

    @Test
    public void cancelCallStopsARunningStreamAndTheTrailersSayCancelled() {
        int stream = start(channel(false, null), "Stream", 1);
        write(stream, "tick");
        // Returns after the first tick, about 200 ms in, with two ticks still due.
        replies(stream, "didReceiveMessage");
        assertNull(dart.call("grpc_plugin", "cancelCall", stream));
        // 800 ms is longer than the roughly 400 ms the remaining ticks would take, so any tick
        // that escaped the cancel would be counted below.
        Dart.idle(800);
        List<String> r = received(stream);
        assertEquals(1, count(r, "didReceiveMessage"));
        // Status 1 is the gRPC CANCELLED code.
        assertEquals("didReceiveTrailers [" + stream + ",{},1,\"Cancelled by client.\"]", r.get(r.size() - 1));
    }

    @Test
    public void terminateChannelEndsItsCallsAndForgetsTheChannel() {
        int channel = channel(false, null);
        int chat = start(channel, "Chat", 2);
        write(chat, "a");
        replies(chat, "didReceiveMessage");
        assertNull(dart.call("grpc_plugin", "terminateChannel", Map.of("channelId", channel)));
        List<String> r = replies(chat, "didReceiveTrailers");
        // Status 14 is the gRPC UNAVAILABLE code.
        assertTrue(r.get(r.size() - 1).startsWith("didReceiveTrailers [" + chat + ",{},14,"));
        // Once terminated, the channel id is unknown and startCall answers false instead of
        // starting a call.
        assertEquals(false, dart.call("grpc_plugin", "startCall", List.of(options(channel, ids++, "Unary"), 0)));
    }

    @Test
    public void unknownChannelIsFalseAndTheCronetTransportFailsUnavailable() {
        // 99999 was never created, so startCall answers false.
        assertEquals(false, dart.call("grpc_plugin", "startCall", List.of(options(99999, ids++, "Unary"), 0)));
        // With the Cronet transport selected, this test expects the call to end with status 14 and
        // no message.
        int call = start(channel(true, null), "Unary", 0);
        write(call, "hello");
        List<String> r = replies(call, "didReceiveTrailers");
        assertEquals(0, count(r, "didReceiveMessage"));
        assertTrue(r.get(r.size() - 1).startsWith("didReceiveTrailers [" + call + ",{},14,"));
    }

    @Test
    public void aCallMissingItsCallIdIsAnsweredWithAnError() {
        // callId 0 is removed so the options lack that key entirely.
        Map<String, Object> o = new HashMap<>(options(channel(false, null), 0, "Unary"));
        o.remove("callId");
        FlutterException e = assertThrows(FlutterException.class, () -> dart.call("grpc_plugin", "startCall", List.of(o, 0)));
        // The error code carries the name of the method that failed.
        assertEquals("startCall", e.code);
    }

    @Test
    public void retryServiceConfigRetriesAnUnavailableCall() {
        // Numbers are doubles and durations are strings with an "s" suffix, the shapes a JSON
        // service config uses.
        Map<String, Object> retry = Map.of("maxAttempts", 3.0, "initialBackoff", "0.1s", "maxBackoff", "1s",
                "backoffMultiplier", 2.0, "retryableStatusCodes", List.of("UNAVAILABLE"));
        // buildServiceConfig wraps the policy in a single methodConfig whose name list holds one
        // entry with an empty service.
        assertEquals(Map.of("methodConfig", List.of(Map.of("name", List.of(Map.of("service", "")), "retryPolicy", retry))),
                GrpcOptions.INSTANCE.buildServiceConfig(retry));
        // EchoServer's Flaky fails every other call: with retry the second attempt answers; without, the failure shows.
        int retried = start(channel(false, retry), "Flaky", 0);
        write(retried, "again");
        List<String> r = replies(retried, "didReceiveTrailers");
        assertEquals(List.of("didReceiveMessage [" + retried + "," + bytes("again") + "]",
                "didReceiveTrailers [" + retried + ",{},0,\"\"]"), r.subList(1, 3));
        // The retried call used Flaky counts 1 and 2, so this call gets count 3, which is odd, and
        // fails with no retry.
        int plain = start(channel(false, null), "Flaky", 0);
        write(plain, "again");
        r = replies(plain, "didReceiveTrailers");
        assertTrue(r.get(r.size() - 1).endsWith(",14,\"try again\"]"));
    }

    @Test
    public void tlsChannelTakesTheClientCertificateAndTrustsOnlyTheDefaultStore() throws Exception {
        ClassLoader res = getClass().getClassLoader();
        try (EchoServer tls = new EchoServer("0", TlsServerCredentials.create(
                res.getResourceAsStream("grpc/server.pem"), res.getResourceAsStream("grpc/server.key")))) {
            // ids is read here but only advanced at start(ids++, ...), so that call's channel
            // argument equals this channelId, and the call itself takes the next id.
            Map<String, Object> o = new HashMap<>(Map.of("channelId", ids, "host", "127.0.0.1", "port", tls.port(),
                    "transportCronet", false, "authority", "", "userAgent", "", "idleTimeout", 0, "TLSEnable", true,
                    "retryEnable", false));
            // The client certificate chain and key travel to the plugin as raw bytes.
            o.put("certificatesChain", res.getResourceAsStream("grpc/client.pem").readAllBytes());
            o.put("credentialsKey", res.getResourceAsStream("grpc/client.key").readAllBytes());
            assertEquals(true, dart.call("grpc_plugin", "createChannel", o));
            // The server's self-signed certificate is in no default trust store, so the handshake fails.
            int call = start(ids++, "Unary", 0);
            write(call, "secret");
            List<String> r = replies(call, "didReceiveTrailers");
            assertEquals(0, count(r, "didReceiveMessage"));
            assertTrue(r.get(r.size() - 1).startsWith("didReceiveTrailers [" + call + ",{},14,"));
        }
    }

    /**
     * Creates a plaintext loopback channel to the shared server with a zero idle timeout and
     * returns its id; when retry is given, retryEnable is true and the policy keys are merged at
     * the top level of the options.
     */
    private int channel(boolean cronet, Map<String, Object> retry) {
        int id = ids++;
        Map<String, Object> o = new HashMap<>(Map.of("channelId", id, "host", "127.0.0.1", "port", server.port(),
                "transportCronet", cronet, "authority", "", "userAgent", "", "idleTimeout", 0, "TLSEnable", false,
                "retryEnable", retry != null));
        if (retry != null) o.putAll(retry);
        assertEquals(true, dart.call("grpc_plugin", "createChannel", o));
        return id;
    }

    private static Map<String, Object> options(int channel, int call, String method) {
        // The path has a leading slash before the service name, and every call carries a 5 timeout
        // and one metadata entry.
        return Map.of("channelId", channel, "callId", call, "path", "/echo.Echo/" + method,
                "metadata", Map.of("x-test", "1"), "timeout", 5, "compressionGzip", false);
    }

    private int start(int channel, String method, int type) {
        int id = ids++;
        assertEquals(true, dart.call("grpc_plugin", "startCall", List.of(options(channel, id, method), type)));
        return id;
    }

    private void write(int call, String text) {
        // writeData answers null; the text is sent as the bytes of getBytes with the default
        // charset.
        assertNull(dart.call("grpc_plugin", "writeData", List.of(call, text.getBytes())));
    }

    /** What reached Dart for this call, once an entry starting with `until` came (or after 3 s). */
    private List<String> replies(int call, String until) {
        // Checks up to 300 times with 10 ms of idle between checks, about 3 s in all; on timeout
        // it returns what arrived, so the caller's assertions fail rather than this method.
        for (int i = 0; i < 300 && received(call).stream().noneMatch(r -> r.startsWith(until)); i++) Dart.idle(10);
        return received(call);
    }

    private List<String> received(int call) {
        List<String> r = new ArrayList<>();
        // Copies under the list's monitor so the loop sees the entries as one consistent snapshot.
        synchronized (dart.received) {
            for (String s : dart.received) {
                // "grpc_plugin " is 12 characters, so the substring starts at the reply name;
                // matching " [" + id + "," with the comma keeps call 10 from also matching replies
                // for call 100.
                if (s.startsWith("grpc_plugin ") && s.contains(" [" + call + ",")) r.add(s.substring(12));
            }
        }
        return r;
    }

    private static long count(List<String> r, String prefix) {
        return r.stream().filter(s -> s.startsWith(prefix)).count();
    }

    private static String bytes(String text) {
        // NO_WRAP leaves out the trailing newline, so the string matches the JSON-style rendering
        // of a message.
        return "{\"$bytes\":\"" + Base64.encodeToString(text.getBytes(), Base64.NO_WRAP) + "\"}";
    }
}
