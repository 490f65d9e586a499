package app.analytics.dispatch;

import android.content.Context;

import app.log.Logger;
import app.settings.SdkConfig;
import analytics.events.storage.EventStore;
import app.events.upload.EventUploader;
import sky.engine.proto.MetricEvent;
import com.google.protobuf.Any;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Builds and stores events on a single shared worker thread. After start(), each store also
 * triggers an upload, either at once or after a delay.
 */
public class EventReporter {

    public final TaskQueue queue;
    public final TaskWorker worker;
    public final EventUploader uploader;
    public final EventStore store;
    public boolean started = false;

    public EventReporter(Context context, SdkConfig config) {
        String packageName = context.getApplicationContext().getPackageName();
        this.store = new EventStore(context, packageName, config.getAppKey());
        this.config = config;
        this.uploader = new EventUploader(context, store, config);
        this.queue = TaskQueue.getInstance();
        this.worker = new TaskWorker();
        if (workerThread == null) {
            // workerThread is static, so it is created once per process and reused by later
            // reporters.
            workerThread = new Thread(worker, "com.52tt.skyengine.serial.task.thread");
        }
        if (!workerThread.isAlive()) {
            workerThread.start();
        }
    }

    public static Thread workerThread;

    public int lastResult = 0;

    private void dispatchEvent(Any message) {
        persistEvent(message);
    }

    public int delayedEvents;
    public final SdkConfig config;
    public final byte[] lock = new byte[0];

    /**
     * Holding lock serializes store writes and the delayedEvents bookkeeping. Before start() the event
     * is only stored. After start() a result of -2 moves the bytes to the uploader's queue and
     * forces an immediate flush.
     */
    public void persistEvent(Any message) {
        synchronized (lock) {
            try {
                byte[] data = MetricEvent.newBuilder()
                        .setTrackId(UUID.randomUUID().toString())
                        .setContent(message)
                        .setTimestamp(System.currentTimeMillis())
                        .build()
                        .toByteArray();

                boolean onHold = false;

                if (!isStarted()) {
                    lastResult = store.addEvent("events", data);
                    return;
                }

                lastResult = store.addEvent("events", data);

                if (lastResult == -2) {
                    uploader.getQueue().put(data);
                    onHold = true;
                }

                uploader.setPendingCount(lastResult);

                // Example: flushBulkSize 100, lastResult 40, queue size 10 gives 50 < 100, so the
                // flush waits for the timer.
                if (!onHold && (lastResult + uploader.getQueue().size()) < config.getFlushBulkSize()) {
                    // delayedEvents 0 means no timer is pending, so at most one delayed flush is
                    // scheduled per interval.
                    if (delayedEvents == 0) {
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                synchronized (lock) {
                                    delayedEvents = 0;
                                }
                                uploader.flushNow();
                                timer.cancel();
                            }
                        }, config.getIntervalMillis());
                    }
                    delayedEvents++;
                } else {
                    uploader.flushNow();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public EventUploader getUploader() {
        return uploader;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        uploader.setPendingCount(store.storage.countPending("events"));
        uploader.flushNow();
    }

    /**
     * Returns at once. The event is built and stored later, on the worker, in enqueue order.
     */
    public void report(final Any message) {
        queue.enqueue(() -> dispatchEvent(message));
    }
}
