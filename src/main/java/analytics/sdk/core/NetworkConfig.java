/*
 * Abstract bag of public, mutable network settings covering retries, caching, timeouts, TLS,
 * pooling, headers, logging and authentication. Callers read and write the fields directly, and
 * nothing here validates or links them.
 */
package analytics.sdk.core;

import analytics.sdk.core.model.CacheMode;
import analytics.sdk.core.model.HeaderEntry;

import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

public abstract class NetworkConfig {

    public boolean retryOnFailure;
    public int maxRetries;
    public CacheMode cacheMode;
    public boolean useGzip;
    public boolean allowCaching;
    public boolean verifySsl;
    public boolean followRedirects;

    public int connectTimeout;

    public boolean active;
    public boolean debugEnabled;
    public String baseUrl;
    public String userAgent;

    public int readTimeout;

    public boolean keepAlive;
    public List<HeaderEntry> headers;

    /**
     * Pool starts at 24 and may grow to 48; batches default to 50 items.
     */
    public int poolSize = 24;
    public int maxPoolSize = 48;
    public int batchSize = 50;
    public boolean strictMode = false;
    /**
     * 32 * 1024 * 1024 = 33,554,432 bytes, computed as an int and then widened to long.
     */
    public long cacheSizeBytes = 32 * 1024 * 1024; // 32MB
    public int cacheMaxAgeSeconds = 30;

    public boolean trustAllCerts;
    public String proxyHost;
    public SSLSocketFactory sslSocketFactory;
    /**
     * Starts true, unlike retryOnFailure, which starts false as an unset boolean.
     */
    public boolean autoRetry = true;
    public boolean compressRequests;
    public boolean closeOnComplete = false;
    public boolean testMode = false;
    public boolean silentMode = false;
    public boolean lazyInit = false;
    public boolean logRequests;
    public boolean logResponses;
    public boolean debugTrace;
    public String authToken;
    public boolean asyncEnabled;
    public String path;
    public JSONObject extraParams;

    /**
     * Returns the public active field, which callers can also set directly.
     */
    public boolean isActive() {
        return active;
    }
}
