package analytics.sdk.core.store.events;

import analytics.sdk.core.AnalyticsManager;
import analytics.sdk.core.EventTimeStore;

import org.json.JSONObject;

/**
 * Records event times (EventTimeStore) and reports the SDK's own events.
 */
public class EventRecorder {
    public static volatile EventRecorder instance;

    public static synchronized EventRecorder getInstance() {
        if (instance == null) {
            instance = new EventRecorder();
        }
        return instance;
    }

    /**
     * Reports the SDK event {@code event} for {@code key} straight to the listeners.
     */
    public void track(String event, String key) {
        AnalyticsManager manager = AnalyticsManager.getInstance();
        if (manager != null) {
            JSONObject properties = new JSONObject();
            try {
                properties.put("key", key);
            } catch (Exception ignored) {
                // a String value always fits
            }
            manager.report("internal", manager.buildEvent("track", event, properties));
        }
    }

    /**
     * Stores now as the time of {@code key}.
     */
    public void record(String key) {
        EventTimeStore.putEventTime(key, System.currentTimeMillis());
    }
}
