/*
 * Stores named event times as one JSON object in the persisted value "se_from_time", which is
 * created lazily on first use. Each write reads the whole map, changes one key and writes it all
 * back; the lock on putEventTime keeps concurrent writers from losing each other's keys.
 */
package analytics.sdk.core;

import app.log.Logger;
import sdk.persistence.PersistentValue;
import sdk.persistence.SePersistentLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The recorded event times: key to epoch milliseconds (as text), kept as JSON in the
 * "se_from_time" value.
 */
public class EventTimeStore {
    public static PersistentValue<String> eventTimes;

    public static synchronized PersistentValue<String> store() {
        if (eventTimes == null) {
            eventTimes = SePersistentLoader.createPersistent("se_from_time");
        }
        return eventTimes;
    }

    public static Map<String, String> getEventTimes() {
        Map<String, String> times = new HashMap<>();
        String stored = store().getValue();
        if (stored != null) {
            try {
                JSONObject json = new JSONObject(stored);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    times.put(key, json.getString(key));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return times;
    }

    public static synchronized void putEventTime(String key, long time) {
        Map<String, String> times = getEventTimes();
        times.put(key, String.valueOf(time));
        // Saving a key that is already present replaces its earlier time.
        store().setValue(new JSONObject(times).toString());
    }
}
