/*
 * Runs a loopback gRPC server for tests whose four methods pass raw byte arrays through the shared
 * BYTES marshaller, so request bodies come back exactly as sent. The constructor builds one
 * service definition, binds it to an OkHttp server with the given credentials and starts it, so an
 * instance is live as soon as it exists. The Flaky counter is per-instance state shared by all its
 * calls, so alternation counts calls from every client together. port() reports the port actually
 * bound, which matters when a free one was asked for, and close() stops the server without waiting
 * for open calls.
 */
package app.grpc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import io.grpc.InsecureServerCredentials;
import io.grpc.MethodDescriptor;
import io.grpc.Server;
import io.grpc.ServerCredentials;
import io.grpc.ServerServiceDefinition;
import io.grpc.Status;
import io.grpc.okhttp.OkHttpServerBuilder;
import io.grpc.stub.ServerCalls;
import io.grpc.stub.StreamObserver;

/**
 * A small gRPC server on 127.0.0.1 with raw-bytes methods of service "echo.Echo": Unary echoes the request; Stream
 * sends the request back 3 times (200 ms apart); Chat echoes each message until the client half-closes; Flaky fails
 * UNAVAILABLE every other call and echoes otherwise. Started by the tests and by the start command's `server` line.
 */
public final class EchoServer implements AutoCloseable {
    /**
     * Serializes by wrapping the array in a stream and parses by reading the whole stream, so no
     * framing or conversion is added; parse cannot throw a checked exception, so a read failure
     * surfaces as IllegalStateException.
     */
    static final MethodDescriptor.Marshaller<byte[]> BYTES = new MethodDescriptor.Marshaller<byte[]>() {
        public InputStream stream(byte[] value) { return new ByteArrayInputStream(value); }
        public byte[] parse(InputStream stream) {
            try {
                return stream.readAllBytes();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    };

    private final Server server;
    /**
     * Starts at 0 and is only ever incremented, once per Flaky call.
     */
    private final AtomicInteger flakyCalls = new AtomicInteger();

    /** port: a number, or 0 (or none) for a free one. */
    public EchoServer(String port) throws IOException {
        this(port, InsecureServerCredentials.create());
    }

    public EchoServer(String port, ServerCredentials credentials) throws IOException {
        ServerServiceDefinition service = ServerServiceDefinition.builder("echo.Echo")
                .addMethod(method("Unary", MethodDescriptor.MethodType.UNARY),
                        ServerCalls.asyncUnaryCall((byte[] req, StreamObserver<byte[]> out) -> {
                            out.onNext(req);
                            out.onCompleted();
                        }))
                .addMethod(method("Stream", MethodDescriptor.MethodType.SERVER_STREAMING),
                        ServerCalls.asyncServerStreamingCall((byte[] req, StreamObserver<byte[]> out) -> new Thread(() -> {
                            try {
                                for (int i = 0; i < 3; i++) {
                                    Thread.sleep(200);
                                    out.onNext(req);
                                }
                                out.onCompleted();
                            } catch (RuntimeException | InterruptedException cancelled) {
                                // The client went away.
                            }
                        }).start()))
                .addMethod(method("Chat", MethodDescriptor.MethodType.BIDI_STREAMING),
                        ServerCalls.asyncBidiStreamingCall(out -> new StreamObserver<byte[]>() {
                            // Each message is echoed as soon as it arrives, and the response
                            // completes when the client half-closes; onError does nothing.
                            public void onNext(byte[] value) { out.onNext(value); }
                            public void onError(Throwable t) { }
                            public void onCompleted() { out.onCompleted(); }
                        }))
                .addMethod(method("Flaky", MethodDescriptor.MethodType.UNARY),
                        ServerCalls.asyncUnaryCall((byte[] req, StreamObserver<byte[]> out) -> {
                            // The first call raises the count to 1, which is odd, so it fails; the
                            // second raises it to 2 and echoes; the third fails again.
                            if (flakyCalls.incrementAndGet() % 2 == 1) {
                                out.onError(Status.UNAVAILABLE.withDescription("try again").asRuntimeException());
                            } else {
                                out.onNext(req);
                                out.onCompleted();
                            }
                        }))
                .build();
        // Null, blank and "0" all give 0, which lets the system choose a free port; surrounding
        // spaces are trimmed, and a non-numeric value throws NumberFormatException before any
        // server is built.
        int wanted = port == null || port.isBlank() ? 0 : Integer.parseInt(port.trim());
        server = OkHttpServerBuilder.forPort(new InetSocketAddress("127.0.0.1", wanted), credentials)
                .addService(service).build().start();
        // Prints the bound port, not the requested one.
        System.out.println("gRPC server on 127.0.0.1:" + port());
    }

    /**
     * The full name is prefixed with the same "echo.Echo" used for the service definition, so
     * every method built here belongs to that service.
     */
    private static MethodDescriptor<byte[], byte[]> method(String name, MethodDescriptor.MethodType type) {
        return MethodDescriptor.<byte[], byte[]>newBuilder().setType(type)
                .setFullMethodName("echo.Echo/" + name).setRequestMarshaller(BYTES).setResponseMarshaller(BYTES).build();
    }

    public int port() {
        // Takes the first listen socket; the cast matches the InetSocketAddress the server was
        // bound to.
        return ((InetSocketAddress) server.getListenSockets().get(0)).getPort();
    }

    @Override
    public void close() {
        // shutdownNow cancels calls still running, such as a Stream between ticks, rather than
        // letting them finish.
        server.shutdownNow();
    }
}
