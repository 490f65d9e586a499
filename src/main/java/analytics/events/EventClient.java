package analytics.events;

import android.content.Context;

import app.analytics.dispatch.EventReporter;
import app.events.upload.UploadListener;
import com.google.protobuf.Any;
import app.settings.DeviceInfo;
import app.settings.SdkConfig;

import java.util.Map;

/**
 * Wrapper around the low-level calls for tracking events
 * and uploading queued events.
 */
public class EventClient {

    public final EventReporter reporter;

    public final String sourceId;

    public boolean disabled;

    /**
     * Default constructor for the class.
     *
     * @param context the application context
     * @param cfg the configuration object
     */
    public EventClient(final Context context, final SdkConfig cfg) {
        super();
        // Both the device info and the reporter get the application context, so this client keeps
        // no reference to the Context passed in.
        DeviceInfo.init(context.getApplicationContext());
        reporter = new EventReporter(context.getApplicationContext(), cfg);
        sourceId = cfg.getAppKey();
        disabled = false;
    }

    /**
     * Reports the state of the underlying reporter.
     * @return whether the reporter has started uploading
     */
    public boolean isReady() {
        return reporter.isStarted();
    }

    /**
     * Add an event listener.
     *
     * @param listener a UploadListener instance
     */
    public void setListener(final UploadListener listener) {
        reporter.getUploader().setListener(listener);
    }

    /**
     * Flush the current events.
     *
     * @param globalData a map consisting of data attached to all the requests that are part of the submit batch
     */
    public void flush(final Map<String, String> globalData) {
        // Global properties go onto the uploader before start(), so they are already in place when
        // the first upload runs.
        reporter.getUploader().setHeaders(globalData);
        reporter.start(); //flush
    }

    /**
     * A message reaches the reporter only while disabled is false. Otherwise it is dropped here
     * and never queued for later.
     */
    public void process(final Any msg) {
        if (!disabled) {
            reporter.report(msg);
        }
    }

    /**
     * Set the Global properties to be attached to specific events.
     *
     * @param globalData that is supposed to be attached to all events sent as part of this upload batch
     */
    public void setGlobalProperties(final Map<String, String> globalData) {
        // Unlike flush, this only replaces the properties and leaves the reporter running.
        reporter.getUploader().setHeaders(globalData);
    }
}
