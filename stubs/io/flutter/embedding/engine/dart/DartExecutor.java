// Stand-in for Flutter's embedding: DartExecutor; with no Dart VM, its messenger links the app's channels to a settable DartSide.
package io.flutter.embedding.engine.dart;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor implements BinaryMessenger {
    private static final String TAG = "DartExecutor";

    private final Map<String, BinaryMessageHandler> messageHandlers = new ConcurrentHashMap<>();
    private volatile DartSide dartSide;

    /** Plays the Dart side: gets every message the app sends to Dart, on the sending thread. */
    public interface DartSide {
        void onMessage(String channel, ByteBuffer message, BinaryReply reply);
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    /** With no DartSide set, every message to Dart is answered with null. */
    public void setDartSide(DartSide dartSide) {
        this.dartSide = dartSide;
    }

    /** Delivers a message from Dart to the app's handler for the channel, on the calling thread. */
    public void handleMessageFromDart(String channel, ByteBuffer message, final BinaryReply reply) {
        final AtomicBoolean done = new AtomicBoolean(false);
        final BinaryReply onceReply = r -> {
            if (done.getAndSet(true)) {
                throw new IllegalStateException("Reply already submitted");
            }
            if (reply != null) {
                reply.reply(copy(r));
            }
        };
        final BinaryMessageHandler handler = messageHandlers.get(channel);
        if (handler == null) {
            onceReply.reply(null);
            return;
        }
        try {
            handler.onMessage(copy(message), onceReply);
        } catch (Exception e) {
            Log.e(TAG, "Uncaught exception in binary message listener", e);
            if (!done.get()) {
                onceReply.reply(null);
            }
        }
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        send(channel, message, null);
    }

    @Override
    public void send(String channel, ByteBuffer message, final BinaryReply callback) {
        final BinaryReply reply = r -> {
            if (callback != null) {
                callback.reply(copy(r));
            }
        };
        final DartSide side = dartSide;
        if (side == null) {
            reply.reply(null);
        } else {
            side.onMessage(channel, copy(message), reply);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            messageHandlers.remove(channel);
        } else {
            messageHandlers.put(channel, handler);
        }
    }

    /**
     * The engine hands each message over as a copy that the receiver reads from position 0. A
     * buffer written by a codec holds its bytes up to its position; one at position 0, up to its
     * limit. An empty message arrives as null.
     */
    private static ByteBuffer copy(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        final ByteBuffer source = message.duplicate();
        if (source.position() != 0) {
            source.flip();
        }
        if (!source.hasRemaining()) {
            return null;
        }
        final ByteBuffer copy = ByteBuffer.allocateDirect(source.remaining());
        copy.put(source);
        copy.flip();
        return copy;
    }
}
