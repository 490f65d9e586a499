package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.StandardMethodCodec;

/** Plays the Dart side of an engine: calls the app's channels, records and answers what the app sends to Dart. */
public final class Dart implements DartExecutor.DartSide {
    /** Answer to a call: nothing came back (the handler never replied). */
    public static final Object NO_REPLY = "<no reply>";
    /** Answer to a call: the channel has no handler, or the handler said notImplemented. */
    public static final Object NOT_IMPLEMENTED = "<not implemented>";

    /** What the app sent to Dart, as "channel method args" (method calls) or "channel message". */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    /** Dart's answers to the app's method calls, by "channel method". */
    public final Map<String, Object> answers = new ConcurrentHashMap<>();
    private final DartExecutor executor;

    public Dart(FlutterEngine engine) {
        executor = engine.getDartExecutor();
        executor.setDartSide(this);
    }

    /** A method call from Dart; returns the result, or throws FlutterException for an error reply. */
    public Object call(String channel, String method, Object arguments) {
        ByteBuffer reply = exchange(channel, StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, arguments)));
        if (reply == null) return NOT_IMPLEMENTED;
        return reply == EMPTY ? NO_REPLY : StandardMethodCodec.INSTANCE.decodeEnvelope(reply);
    }

    /** A message from Dart on a BasicMessageChannel with the standard codec (plus pigeon's custom types); returns the reply. */
    public Object send(String channel, Object message) {
        ByteBuffer reply = exchange(channel, Values.CODEC.encodeMessage(message));
        return reply == EMPTY ? NO_REPLY : Values.CODEC.decodeMessage(reply);
    }

    private static final ByteBuffer EMPTY = ByteBuffer.allocate(0);

    private ByteBuffer exchange(String channel, ByteBuffer message) {
        AtomicReference<ByteBuffer> reply = new AtomicReference<>(EMPTY);
        executor.handleMessageFromDart(channel, message, reply::set);
        // Handlers may answer later, from the main looper or another thread.
        for (int i = 0; i < 300 && reply.get() == EMPTY; i++) {
            idle(10);
        }
        return reply.get();
    }

    /** Runs the main looper for about the given time, so posted and delayed work runs. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    @Override
    public void onMessage(String channel, ByteBuffer message, io.flutter.plugin.common.BinaryMessenger.BinaryReply reply) {
        MethodCall call = null;
        try {
            call = message == null ? null : StandardMethodCodec.INSTANCE.decodeMethodCall(message.duplicate());
        } catch (RuntimeException notACall) {
            // A BasicMessageChannel message.
        }
        if (call != null) {
            received.add(channel + " " + call.method + " " + Values.show(call.arguments));
            String key = channel + " " + call.method;
            reply.reply(answers.containsKey(key) ? StandardMethodCodec.INSTANCE.encodeSuccessEnvelope(answers.get(key)) : null);
        } else {
            Object value;
            try {
                value = message == null ? null : StandardMessageCodec.INSTANCE.decodeMessage(message.duplicate());
            } catch (RuntimeException notAMessage) {
                try {
                    // An EventChannel event: a success envelope.
                    value = StandardMethodCodec.INSTANCE.decodeEnvelope(message.duplicate());
                    received.add(channel + " event " + Values.show(value));
                    reply.reply(null);
                    return;
                } catch (RuntimeException customType) {
                    byte[] bytes = new byte[message.remaining()];
                    message.duplicate().get(bytes);
                    value = bytes;
                }
            }
            received.add(channel + " " + Values.show(value));
            reply.reply(null);
        }
    }
}
