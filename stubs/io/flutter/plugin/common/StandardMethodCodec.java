// Stand-in for Flutter's embedding: StandardMethodCodec, method calls and envelopes in the standard binary format.
package io.flutter.plugin.common;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class StandardMethodCodec implements MethodCodec {
    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec(StandardMessageCodec.INSTANCE);

    private final StandardMessageCodec messageCodec;

    public StandardMethodCodec(StandardMessageCodec messageCodec) {
        this.messageCodec = messageCodec;
    }

    @Override
    public ByteBuffer encodeMethodCall(MethodCall methodCall) {
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        messageCodec.writeValue(stream, methodCall.method);
        messageCodec.writeValue(stream, methodCall.arguments);
        return toBuffer(stream);
    }

    @Override
    public MethodCall decodeMethodCall(ByteBuffer methodCall) {
        methodCall.order(ByteOrder.nativeOrder());
        final Object method = messageCodec.readValue(methodCall);
        final Object arguments = messageCodec.readValue(methodCall);
        if (method instanceof String && !methodCall.hasRemaining()) {
            return new MethodCall((String) method, arguments);
        }
        throw new IllegalArgumentException("Method call corrupted");
    }

    @Override
    public ByteBuffer encodeSuccessEnvelope(Object result) {
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(0);
        messageCodec.writeValue(stream, result);
        return toBuffer(stream);
    }

    @Override
    public ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails) {
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(1);
        messageCodec.writeValue(stream, errorCode);
        messageCodec.writeValue(stream, errorMessage);
        // A Throwable passed as details is written as its toString text (class name and message)
        // in this stub, whereas Flutter's StandardMethodCodec writes the Throwable's printed stack
        // trace.
        messageCodec.writeValue(stream, errorDetails instanceof Throwable ? String.valueOf(errorDetails) : errorDetails);
        return toBuffer(stream);
    }

    @Override
    public Object decodeEnvelope(ByteBuffer envelope) {
        envelope.order(ByteOrder.nativeOrder());
        final byte flag = envelope.get();
        switch (flag) {
            case 0: {
                final Object result = messageCodec.readValue(envelope);
                if (!envelope.hasRemaining()) {
                    return result;
                }
                break;
            }
            case 1: {
                final Object code = messageCodec.readValue(envelope);
                final Object message = messageCodec.readValue(envelope);
                final Object details = messageCodec.readValue(envelope);
                if (code instanceof String
                        && (message == null || message instanceof String)
                        && !envelope.hasRemaining()) {
                    throw new FlutterException((String) code, (String) message, details);
                }
                break;
            }
        }
        throw new IllegalArgumentException("Envelope corrupted");
    }

    private static ByteBuffer toBuffer(ByteArrayOutputStream stream) {
        final ByteBuffer buffer = ByteBuffer.allocateDirect(stream.size());
        buffer.put(stream.toByteArray());
        return buffer;
    }
}
