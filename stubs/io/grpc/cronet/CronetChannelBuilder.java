// Stands for grpc-cronet's CronetChannelBuilder (io.grpc:grpc-cronet, not served), whose transport runs over Cronet's native engine; with no engine here it cannot connect, so its calls close UNAVAILABLE.
package io.grpc.cronet;

import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.net.SocketFactory;

import org.chromium.net.CronetEngine;

import io.grpc.ForwardingChannelBuilder2;
import io.grpc.ManagedChannelBuilder;
import io.grpc.okhttp.OkHttpChannelBuilder;

public final class CronetChannelBuilder extends ForwardingChannelBuilder2<CronetChannelBuilder> {
    private final ManagedChannelBuilder<?> delegate;

    private CronetChannelBuilder(String host, int port) {
        delegate = OkHttpChannelBuilder.forAddress(host, port).socketFactory(new NoEngine());
    }

    /**
     * The engine argument is ignored: grpc-cronet's builder carries calls over the given Cronet
     * engine, while this one builds an OkHttp channel whose sockets always fail.
     */
    public static CronetChannelBuilder forAddress(String host, int port, CronetEngine cronetEngine) {
        return new CronetChannelBuilder(host, port);
    }

    @Override
    protected ManagedChannelBuilder<?> delegate() {
        return delegate;
    }

    private static final class NoEngine extends SocketFactory {
        public Socket createSocket(String host, int port) throws SocketException { throw refused(); }
        public Socket createSocket(String host, int port, InetAddress local, int localPort) throws SocketException { throw refused(); }
        public Socket createSocket(InetAddress host, int port) throws SocketException { throw refused(); }
        public Socket createSocket(InetAddress host, int port, InetAddress local, int localPort) throws SocketException { throw refused(); }

        private static SocketException refused() {
            return new SocketException("Cronet engine not available");
        }
    }
}
