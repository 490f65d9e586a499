package analytics.sdk.core;

import app.log.Logger;
import sdk.persistence.PersistentValue;
import sdk.persistence.SePersistentLoader;

/**
 * Process-wide state of the SDK: whether reporting is on, when the network last came back, and
 * the stored values it keeps (SePersistentLoader must have been started by AnalyticsManager.init).
 */
public class AppStore {
    public static volatile AppStore instance;

    public boolean enabled;
    public long networkAvailableAt;
    public PersistentValue<String> dailyEventPrefs;

    public static synchronized AppStore getInstance() {
        if (instance == null) {
            instance = new AppStore();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void onNetworkAvailable() {
        networkAvailableAt = System.currentTimeMillis();
        Logger.logInfo("SE.AppStore", "network available");
    }

    /**
     * Key to first-seen date ("yyyy-MM-dd"), as JSON, in the "se_user_first_day" value.
     */
    public synchronized PersistentValue<String> getDailyEventPrefs() {
        if (dailyEventPrefs == null) {
            dailyEventPrefs = SePersistentLoader.createPersistent("se_user_first_day");
        }
        return dailyEventPrefs;
    }
}
