/*
 * Queues serialized metric events in memory and in a persistent store, and posts them in
 * gzip-compressed batches over HTTP from one handler thread. Flush messages posted through
 * WorkerThread reach FlushHandler, which drains the in-memory queue in rounds and then the store.
 * Each round takes at most the configured page size, and upload leads to performUpload, which
 * wraps the events with device constants, compresses them and POSTs them. The handler methods
 * defined in flushBatch and flushStored chain the next round on success and retry one redirect. On
 * failure they requeue memory events or mark stored ones unflushed. The shared lock keeps queue
 * draining, requeueing and store batch takes from interleaving.
 */
package app.events.upload;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.log.Logger;
import app.settings.DeviceInfo;
import app.settings.SdkConfig;
import app.settings.SizeKeys;
import analytics.events.storage.EventStorage;
import analytics.events.storage.EventStore;
import sky.engine.proto.MetricEvent;
import sky.engine.proto.MetricLogBatch;
import sky.engine.proto.MetricsConstants;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.GZIPOutputStream;

/**
 * Responsible for compress and upload events.
 */
public class EventUploader implements Application.ActivityLifecycleCallbacks {
    /**
     * Handled by draining the memory queue for up to 100 rounds, then one stored batch.
     */
    private static final int FLAG_FLUSH = 0;
    /**
     * Handled by draining only stored events, for up to 100 rounds.
     */
    private static final int FLAG_PAUSE = 1;
    private static final String LOGTAG = "SEPB.EventFlush";
    public final Context context;
    /**
     * Zero-length array used only as a monitor.
     */
    public final byte[] lock;
    public final SdkConfig config;
    public final EventStore store;
    public final WorkerThread worker;
    /**
     * Created without a capacity, so put never blocks in requeueEvents.
     */
    public final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();
    public Map<String, String> headers;
    /**
     * Cached count of stored events; flushStored does nothing while it is zero or less, and each
     * successful stored upload replaces it with the value returned by store.removeEvents.
     */
    public int pendingCount = 0;
    public UploadListener listener;
    /**
     * When true, performUpload also adds the unique id to the batch constants.
     */
    public boolean includeExtra = false;

    public EventUploader(Context context, EventStore store, SdkConfig config) {
        this.context = context;
        this.lock = new byte[0];
        this.config = config;
        this.store = store;
        // The thread must be started before getLooper can return its looper; until setHandler
        // runs, postMessage and postMessageDelayed drop messages.
        worker = new WorkerThread("com.example.engine.normal.tracker", 1);
        worker.start();
        worker.setHandler(new FlushHandler(worker.getLooper()));
        // If registration throws, the exception is logged and pause-triggered flushes simply never
        // happen; scheduleFlush still works.
        try {
            Application application = (Application) context.getApplicationContext();
            if (application != null) {
                application.registerActivityLifecycleCallbacks(this);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Compresses the whole input in memory; on any exception it logs and returns an empty array
     * instead of throwing.
     */
    public final byte[] gzip(final byte[] input) {
        byte[] result;
        GZIPOutputStream gzipOut = null;
        ByteArrayOutputStream byteOut = null;
        try {
            byteOut = new ByteArrayOutputStream(input.length);
            gzipOut = new GZIPOutputStream(byteOut);
            gzipOut.write(input);
            // The gzip trailer is written only on close, so the bytes must be read after this call
            // or the stream would be truncated.
            gzipOut.close();
            result = byteOut.toByteArray();
            byteOut.close();
        } catch (Exception e) {
            Logger.logException(e);
            result = new byte[0];
        } finally {
            // Covers the exception path; closing an already closed GZIPOutputStream has no further
            // effect.
            if (gzipOut != null) {
                try {
                    gzipOut.close();
                } catch (IOException e) {
                    // closing twice or a failed close is ignored
                }
            }
        }
        return result;
    }

    /**
     * Appends each non-null event at the queue tail under the lock, so a failed batch ends up
     * behind any events queued since it was taken.
     */
    public final void requeueEvents(final List<byte[]> list) {
        synchronized (this.lock) {
            for (int i = 0; i < list.size(); i++) {
                final byte[] event = list.get(i);
                if (event == null) {
                    continue;
                }
                try {
                    queue.put(event);
                } catch (final Exception e) {
                    Logger.logException(e);
                }
            }
        }
    }

    /**
     * Always posts FLAG_FLUSH. A delay of zero posts it without delay.
     */
    public void scheduleFlush(final long delay) {
        final Message message = Message.obtain();
        message.what = FLAG_FLUSH;
        // Only exactly zero takes the immediate path; any other value goes through
        // sendMessageDelayed.
        if (delay == 0) {
            worker.postMessage(message);
        } else {
            worker.postMessageDelayed(message, delay);
        }
    }

    public void flushNow() {
        scheduleFlush(0);
    }

    /**
     * Turns raw event bytes into one MetricLogBatch, gzips it and writes it as the request body,
     * then passes the open connection to the callback before closing the streams.
     */
    public final void performUpload(final List<byte[]> events, final boolean isRedirect, HttpResponseHandler.HttpUrlConnectionHandler callback) {
        try {
            // The endpoint is the server URL, then "?", the size key and the event count. With 25
            // events the URL ends in the size key followed by 25.
            final String uploadUrl = this.config.getServerUrl() + "?" + SizeKeys.getSizeKey() + events.size();
            final URL url = new URL(uploadUrl);
            final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            if (connection != null) {
                MetricLogBatch.MetricLogBatchBuilder batchBuilder = MetricLogBatch.newBuilder();
                for (int i = 0; i < events.size(); i++) {
                    final byte[] eventEntity = events.get(i);
                    // Any malformed entry makes parseFrom throw, which fails the whole batch
                    // through the catch below.
                    MetricEvent event = MetricEvent.parseFrom(eventEntity);
                    batchBuilder.addEvents(event);
                }
                // The identity is refreshed only when absent, before the device fields below are
                // read.
                if (DeviceInfo.getIdentity() == null) {
                    DeviceInfo.refreshIdentity(this.context);
                }
                MetricsConstants.MetricsConstantsBuilder builder = MetricsConstants.newBuilder();
                builder.setAppKey(this.config.getAppKey());
                builder.setAdvertisingId(DeviceInfo.getAdvertisingId());
                builder.setHashedIdentity(DeviceInfo.getHashedIdentity());
                builder.setAppVersion(DeviceInfo.getAppVersion());
                builder.setNetworkOperator(DeviceInfo.getNetworkOperator());
                builder.setPlatform(MetricsConstants.Platform.ANDROID);
                builder.setDeviceId(DeviceInfo.getDeviceId());
                builder.setSdkVersion(DeviceInfo.getSdkVersion());
                builder.setLibVersion(DeviceInfo.getSdkVersion());
                builder.setOsVersion(DeviceInfo.getOsVersion());
                builder.setDeviceBrand(DeviceInfo.getDeviceBrand());
                builder.setDeviceModel(DeviceInfo.getDeviceModel());
                builder.setScreenHeight(DeviceInfo.getScreenHeight());
                builder.setScreenWidth(DeviceInfo.getScreenWidth());
                builder.setNetworkType(DeviceInfo.resolveNetworkType(context));
                builder.setIsWifi(DeviceInfo.isWifi());
                builder.setTimezoneOffset(DeviceInfo.getTimezoneOffset());
                builder.setSimCountry(DeviceInfo.getSimCountry());
                Logger.logMessage(LOGTAG, "Network type: " + builder.getNetworkType() + " isWiFi: " + builder.getIsWifi());
                if (this.includeExtra) {
                    builder.setUniqueId(DeviceInfo.getUniqueId());
                }
                MetricsConstants request = builder.build();
                MetricLogBatch entry = batchBuilder.setSuperProperty(request).build();
                // The body length is known up front, which is what fixed-length streaming mode
                // below needs.
                byte[] data = gzip(entry.toByteArray());
                // A 3xx response then reaches the callback instead of being followed by
                // HttpURLConnection.
                connection.setInstanceFollowRedirects(false);
                // Must be set before getOutputStream; the body is then sent unchunked with a
                // Content-Length of data.length.
                connection.setFixedLengthStreamingMode(data.length);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                // Every upload iterates this map; if setHeaders was never called this throws and
                // the batch fails with HTTP_REQUEST_EXCEPTION.
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                final OutputStream output = connection.getOutputStream();
                final BufferedOutputStream bufferedOutput = new BufferedOutputStream(output);
                bufferedOutput.write(data);
                bufferedOutput.flush();
                // The body is fully flushed before the callback runs, so the callback sees the
                // server's reply to the complete request.
                callback.handleConnection(connection, isRedirect);
                if (output != null) {
                    output.close();
                }
                bufferedOutput.close();
                connection.disconnect();
            } else {
                callback.handleConnection(null, isRedirect);
            }
        } catch (final Exception e) {
            Logger.logException(e);
            callback.onFailure(UploadError.HTTP_REQUEST_EXCEPTION.getCode(), UploadError.HTTP_REQUEST_EXCEPTION.getReason() + ": " + e.getLocalizedMessage());
        }
    }

    /**
     * Schedule a flush of stored events when an activity pauses.
     */
    public final void scheduleFlushOnPause() {
        final Message pauseMessage = Message.obtain();
        pauseMessage.what = FLAG_PAUSE;
        worker.postMessage(pauseMessage);
    }

    /**
     * Flush persistent storage to network.
     *
     * @param loops flush times
     */
    public final void flushStored(final int loops) {
        // loops counts the remaining rounds; each successful round calls this again with one
        // fewer, so 100 rounds at a page size of 50 move up to 5000 events.
        if (loops <= 0 || pendingCount <= 0) {
            return;
        }
        List<byte[]> list = new ArrayList<byte[]>();
        EventStorage.EventBatch batch = null;
        synchronized (lock) {
            // Takes at most one page from the "events" table; a null batch or null payloads ends
            // the flush.
            batch = store.takeBatch("events", config.getPageSize());
            if (batch != null && batch.payloads != null) {
                list = batch.payloads;
            } else {
                return;
            }
        }
        if (list.size() == 0) {
            return;
        }
        final List<byte[]> events = list;
        // The ids are copied so the callback removes or marks exactly the events it sent.
        final Set<String> ids = new HashSet<String>(batch.ids);
        final int times = loops;
        upload(events, false, new HttpResponseHandler.HttpUrlConnectionHandler() {
            @Override
            public void onSuccess(int httpCode, String response) {
                Logger.logMessage(LOGTAG, "上报事件个数：" + ids.size() + "， 返回码：" + httpCode + "，返回信息：" + response);
                // Only after a success are the sent rows deleted, so a crash mid-upload leaves
                // them in the store.
                EventUploader.this.pendingCount = EventUploader.this.store.removeEvents("events", ids);
                EventUploader.this.flushStored(times - 1);
            }

            @Override
            public void onRedirect(int httpCode, String redirectUrl, boolean isRedirect) {
                if (!isRedirect) {
                    Logger.logMessage(LOGTAG, "返回码：" + httpCode + "，重定向至：" + redirectUrl);
                    // The first redirect resends the same events once with isRedirect true; a
                    // second redirect only logs and ends this flush.
                    EventUploader.this.upload(events, true, this);
                } else {
                    Logger.logMessage(LOGTAG, "发生多次重定向，终止当次上报");
                }
            }

            @Override
            public void onFailure(int httpCode, String exception) {
                // The ids are marked with false and no further round is started.
                EventUploader.this.store.markFlushed("events", ids, false);
                if (EventUploader.this.listener != null) {
                    EventUploader.this.listener.onResponse(httpCode, responseHeaders, exception, EventUploader.this.getHeaders());
                }
                Logger.logMessage(LOGTAG, "返回码：" + httpCode + "， 错误信息：" + exception);
            }
        });
    }

    /**
     * Upload in-memory events, a configurable amount pageSize at a time.
     *
     * @param loops flush times
     */
    public final void flushBatch(int loops) {
        // Returns at once with no rounds left or an empty queue.
        if (loops <= 0 || this.queue.size() <= 0) {
            return;
        }
        final List<byte[]> batch = new ArrayList<byte[]>();
        synchronized (this.lock) {
            // Polls until the batch holds page-size events or the queue is empty; events are
            // removed from memory before the upload, so only the requeue calls below keep them on
            // failure.
            while (batch.size() < this.config.getPageSize() && this.queue.size() > 0) {
                final byte[] event = queue.poll();
                if (event == null) {
                    continue;
                }
                batch.add(event);
            }
        }
        final int times = loops;
        upload(batch, false, new HttpResponseHandler.HttpUrlConnectionHandler() {
            @Override
            public void onSuccess(int httpCode, String response) {
                Logger.logMessage(LOGTAG, "上报事件个数：" + batch.size() + "， 返回码：" + httpCode + "，返回信息：" + response);
                // Success needs no cleanup because the events already left the queue.
                EventUploader.this.flushBatch(times - 1);
            }

            @Override
            public void onRedirect(int httpCode, String redirectUrl, boolean isRedirect) {
                if (!isRedirect) {
                    Logger.logMessage(LOGTAG, "返回码：" + httpCode + "，重定向至：" + redirectUrl);
                    EventUploader.this.upload(batch, true, this);
                } else {
                    Logger.logMessage(LOGTAG, "发生多次重定向，终止当次上报");
                    // A second redirect puts the batch back in the queue rather than dropping it.
                    EventUploader.this.requeueEvents(batch);
                }
            }

            @Override
            public void onFailure(int httpCode, String exception) {
                // Failure puts the batch back and stops the chain of rounds.
                EventUploader.this.requeueEvents(batch);
                if (EventUploader.this.listener != null) {
                    EventUploader.this.listener.onResponse(httpCode, responseHeaders, exception, EventUploader.this.getHeaders());
                }
                Logger.logMessage(LOGTAG, "返回码：" + httpCode + ", 错误信息：" + exception);
            }
        });
    }

    /**
     * Upload event list.
     *
     * @param events      serialization event list
     * @param isRedirect  redirect flag
     * @param callback    flush result callback
     */
    public void upload(final List<byte[]> events, boolean isRedirect, final HttpResponseHandler.HttpUrlConnectionHandler callback) {
        // An empty server URL is reported as a missing one.
        if (this.config.getServerUrl().isEmpty()) {
            callback.onFailure(UploadError.SERVER_URL_IS_NULL.getCode(), UploadError.SERVER_URL_IS_NULL.getReason());
            return;
        }
        // An empty list is reported through onFailure, so callers need not check first.
        if (events.size() == 0) {
            callback.onFailure(UploadError.EVENT_LIST_IS_EMPTY.getCode(), UploadError.EVENT_LIST_IS_EMPTY.getReason());
            return;
        }
        try {
            performUpload(events, isRedirect, callback);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The map is kept by reference and read again on every upload.
     */
    public void setHeaders(final Map<String, String> headers) {
        this.headers = headers;
    }

    public void setListener(final UploadListener listener) {
        this.listener = listener;
    }

    public LinkedBlockingQueue<byte[]> getQueue() {
        return queue;
    }

    /**
     * The same map is handed to the listener alongside each failure.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(final Activity activity) {
        // Every pause posts its own message, so several quick pauses queue several store drains on
        // the worker.
        scheduleFlushOnPause();
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Runs on the worker's looper, so all flushes and uploads run one after another on that single
     * thread and a long chain of rounds delays later messages.
     */
    public class FlushHandler extends Handler {
        public FlushHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FLAG_FLUSH:
                    // Memory first, then a single stored page; full store drains happen on
                    // activity pause.
                    EventUploader.this.flushBatch(100);
                    EventUploader.this.flushStored(1);
                    break;
                case FLAG_PAUSE:
                    EventUploader.this.flushStored(100);
                    break;
                default:
                    break;
            }
        }
    }

    public static class WorkerThread extends HandlerThread {
        public final byte[] lock;
        public Handler handler;

        public WorkerThread(final String name, final int priority) {
            super(name, priority);
            lock = new byte[0];
        }

        public void postMessage(final Message message) {
            synchronized (lock) {
                // With no handler the message is discarded without being recycled or queued.
                if (handler != null) {
                    handler.sendMessage(message);
                }
            }
        }

        public void postMessageDelayed(final Message message, final long delayMillis) {
            synchronized (lock) {
                if (handler != null) {
                    handler.sendMessageDelayed(message, delayMillis);
                }
            }
        }

        public void setHandler(final Handler handler) {
            this.handler = handler;
        }
    }
}
