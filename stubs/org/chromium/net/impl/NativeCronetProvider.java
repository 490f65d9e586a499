// Stands for Cronet's native engine (org.chromium.net:cronet-embedded, not served; its libcronet cannot load here): a provider whose engine carries no requests.
package org.chromium.net.impl;

import android.content.Context;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandlerFactory;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.Executor;

import org.chromium.net.BidirectionalStream;
import org.chromium.net.CronetEngine;
import org.chromium.net.CronetProvider;
import org.chromium.net.ExperimentalBidirectionalStream;
import org.chromium.net.ExperimentalCronetEngine;
import org.chromium.net.ExperimentalUrlRequest;
import org.chromium.net.ICronetEngineBuilder;
import org.chromium.net.UrlRequest;

public class NativeCronetProvider extends CronetProvider {

    public NativeCronetProvider(Context context) {
        super(context);
    }

    @Override
    public CronetEngine.Builder createBuilder() {
        return new ExperimentalCronetEngine.Builder(new Builder());
    }

    @Override
    public String getName() {
        return PROVIDER_NAME_APP_PACKAGED;
    }

    @Override
    public String getVersion() {
        return "113.5672.61";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    static final class Builder extends ICronetEngineBuilder {
        /**
         * Every setter here ignores its arguments and returns the builder, whereas Cronet's native
         * builder stores each setting for the engine it builds.
         */
        public ICronetEngineBuilder addPublicKeyPins(String host, Set<byte[]> pins, boolean subdomains, Date expiration) { return this; }
        public ICronetEngineBuilder addQuicHint(String host, int port, int alternatePort) { return this; }
        public ICronetEngineBuilder enableHttp2(boolean value) { return this; }
        public ICronetEngineBuilder enableHttpCache(int cacheMode, long maxSize) { return this; }
        public ICronetEngineBuilder enablePublicKeyPinningBypassForLocalTrustAnchors(boolean value) { return this; }
        public ICronetEngineBuilder enableQuic(boolean value) { return this; }
        public ICronetEngineBuilder enableSdch(boolean value) { return this; }
        public ICronetEngineBuilder setExperimentalOptions(String options) { return this; }
        public ICronetEngineBuilder setLibraryLoader(CronetEngine.Builder.LibraryLoader loader) { return this; }
        public ICronetEngineBuilder setStoragePath(String value) { return this; }
        public ICronetEngineBuilder setUserAgent(String userAgent) { return this; }
        public String getDefaultUserAgent() { return "Cronet"; }
        public ExperimentalCronetEngine build() { return new Engine(); }
    }

    /** Every request fails: there is no native network stack behind it. */
    static final class Engine extends ExperimentalCronetEngine {
        private static UnsupportedOperationException none() {
            return new UnsupportedOperationException("Cronet engine not available");
        }
        /**
         * Throws at once, unlike Cronet's engine, which returns a request builder; openConnection
         * and createURLStreamHandlerFactory below throw the same way.
         */
        public ExperimentalUrlRequest.Builder newUrlRequestBuilder(String url, UrlRequest.Callback callback, Executor executor) { throw none(); }
        public ExperimentalBidirectionalStream.Builder newBidirectionalStreamBuilder(String url, BidirectionalStream.Callback callback, Executor executor) { throw none(); }
        public String getVersionString() { return "Cronet/113.5672.61"; }
        public void shutdown() { }
        public void startNetLogToFile(String fileName, boolean logAll) { }
        public void stopNetLog() { }
        public byte[] getGlobalMetricsDeltas() { return new byte[0]; }
        public URLConnection openConnection(URL url) { throw none(); }
        public URLStreamHandlerFactory createURLStreamHandlerFactory() { throw none(); }
    }
}
