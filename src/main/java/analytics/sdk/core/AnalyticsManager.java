/*
 * Builds analytics events and hands them to registered listeners. init creates the single
 * instance, and getInstance returns null until it has run. track and profileSet build an event
 * with buildEvent, which stamps the anonymous id, login id, current route and time. report then
 * adds a persisted, rising track id and passes a JSON wrapper to each ReportListener. Super
 * properties, the two user ids and the route are shared mutable state read as each event is built,
 * so changing them affects only later events.
 */
package analytics.sdk.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.analytics.device.DeviceUtils;
import app.log.Logger;
import app.network.stats.DailyEventChecker;
import app.network.stats.NetworkChangeListener;
import sdk.persistence.PersistentValue;
import sdk.persistence.SePersistentLoader;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The analytics SDK: keeps the config, the super properties and the user ids, builds each event
 * and reports it to every ReportListener.
 */
public class AnalyticsManager {
    private static final String TAG = "SE.AnalyticsManager";
    /**
     * Replaced by every init call, so callers holding an older reference keep the old listeners
     * and route.
     */
    public static volatile AnalyticsManager instance;

    public final Context context;
    public final ConfigOptions options;
    /** Dev configs: config name to the route (environment) it stands for. */
    public final Map<String, String> devConfigs = new LinkedHashMap<>();
    /**
     * Starts as options.route; switchConfig and reset change it, and buildEvent copies its value
     * into each event.
     */
    public String route;
    public final List<ReportListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Merged under each tracked event's own properties; clearSuperProperties swaps in a new object
     * instead of removing keys.
     */
    public JSONObject superProperties = new JSONObject();
    public String anonymousId;
    public String loginId;
    /**
     * Last track id handed out, as decimal text in the persisted value "se_seq", so numbering
     * continues across restarts.
     */
    public final PersistentValue<String> sequence;

    /**
     * Starts the SDK anew with these options and registers the network callback.
     */
    public static synchronized void init(Context context, ConfigOptions options) {
        // The persistence loader has to exist before the constructor calls createPersistent.
        SePersistentLoader.getInstance(context);
        // The application context is kept, so the instance never holds on to an activity.
        instance = new AnalyticsManager(context.getApplicationContext(), options);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each init call registers one more callback.
        cm.registerNetworkCallback(new NetworkRequest.Builder().build(), new NetworkChangeListener());
    }

    /**
     * Null until init has run.
     */
    public static AnalyticsManager getInstance() {
        return instance;
    }

    public AnalyticsManager(Context context, ConfigOptions options) {
        this.context = context;
        this.options = options;
        this.route = options.route;
        this.sequence = SePersistentLoader.createPersistent("se_seq");
    }

    public void addReportListener(ReportListener listener) {
        listeners.add(listener);
    }

    /**
     * Tracks an event: its properties over the super properties, plus "is_first_day" from the
     * daily-event rule.
     */
    public void track(String eventName, JSONObject properties) {
        JSONObject merged = new JSONObject();
        try {
            // Order matters: event properties are copied after super properties, so on a shared
            // key the event wins, e.g. super {"a":1} and properties {"a":2} give "a":2.
            copy(superProperties, merged);
            copy(properties, merged);
            // checkFirstDay must run first, because getIsFirstDay reads the result it stores.
            DailyEventChecker.checkFirstDay("track", eventName);
            merged.put("is_first_day", DailyEventChecker.DailyResult.getIsFirstDay());
        } catch (JSONException e) {
            // On a JSON error the partly merged properties are still reported below.
            Logger.logException(e);
        }
        report("track", buildEvent("track", eventName, merged));
    }

    public void setAnonymousId(String anonymousId) {
        this.anonymousId = anonymousId;
    }

    /** Login: later events carry this login id. */
    public void login(String loginId) {
        this.loginId = loginId;
    }

    /** Logout: later events carry no login id. */
    public void logout() {
        this.loginId = null;
    }

    /** Sets user properties (a profile_set report). */
    public void profileSet(JSONObject properties) {
        report("profile_set", buildEvent("profile_set", null, properties));
    }

    /**
     * Keys already present are overwritten; a null argument changes nothing, since copy returns
     * early.
     */
    public synchronized void registerSuperProperties(JSONObject properties) {
        try {
            copy(properties, superProperties);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /** Clears the super properties. */
    public synchronized void clearSuperProperties() {
        superProperties = new JSONObject();
    }

    public void trackRegisterEvent(JSONObject properties) {
        track("register", properties);
    }

    public void trackOnlineEvent(JSONObject properties) {
        track("online", properties);
    }

    public void putConfig(String config, String env) {
        devConfigs.put(config, env);
    }

    /** Events go to the route of this dev config; an unknown name changes nothing. */
    public void switchConfig(String config) {
        // A config stored with a null route is treated like an unknown name and ignored.
        String env = devConfigs.get(config);
        if (env != null) {
            route = env;
        }
    }

    /** Drops the dev configs and goes back to the route the SDK was started with. */
    public void reset() {
        devConfigs.clear();
        route = options.route;
    }

    public JSONObject buildEvent(String type, String eventName, JSONObject properties) {
        JSONObject event = new JSONObject();
        try {
            event.put("type", type);
            // With org.json, putting a null value drops the key, so profile_set events carry no
            // "event" and logged-out events no "login_id".
            event.put("event", eventName);
            event.put("properties", properties);
            event.put("anonymous_id", getPresetProperty(PresetProperty.ANONYMOUS_ID));
            event.put("login_id", loginId);
            event.put("route", route);
            event.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return event;
    }

    /**
     * Gives the event the next track id and hands it to every listener; nothing is reported
     * while AppStore is not enabled.
     */
    public void report(String reportType, JSONObject event) {
        // AppStore starts disabled, so nothing is reported until setEnabled(true); no track id is
        // used up while disabled.
        if (!AppStore.getInstance().isEnabled()) {
            return;
        }
        try {
            // The id is taken before any listener runs, so every listener sees the same id for
            // this event.
            int trackId = nextTrackId();
            event.put("track_id", trackId);
            JSONObject info = new JSONObject();
            // The event is passed as text, so listeners get a snapshot taken after track_id was
            // added.
            info.put("data", event.toString());
            info.put("reportType", reportType);
            info.put("trackId", trackId);
            // The copy-on-write list iterates a snapshot, so a listener added during a report is
            // first called on the next report.
            for (ReportListener listener : listeners) {
                listener.onReport(info);
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public synchronized int nextTrackId() {
        String last = sequence.getValue();
        // A missing value starts the count at 1; a stored "41" gives 42, which is saved before it
        // is returned.
        int next = last == null ? 1 : Integer.parseInt(last) + 1;
        sequence.setValue(String.valueOf(next));
        return next;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getPresetProperty(PresetProperty property) {
        try {
            switch (property) {
                case IMEI:
                case IMEI2:
                    // Needs READ_PHONE_STATE (privileged from Android 10); empty when refused.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        String imei = tm.getImei(property == PresetProperty.IMEI ? 0 : 1);
                        return imei == null ? "" : imei;
                    }
                    return "";
                case OAID:
                    // No OAID provider is on board.
                    return "";
                case ANDROID_ID:
                case DEVICE_ID:
                    return androidId();
                case ANONYMOUS_ID:
                    // Without an id set through setAnonymousId, the Android ID stands in, or ""
                    // when that is missing.
                    return anonymousId != null ? anonymousId : androidId();
                case BRAND:
                    return DeviceUtils.getBrand();
                case MODEL:
                    return DeviceUtils.getModel();
                case MANUFACTURER:
                    return DeviceUtils.getManufacturer();
                case OS_VERSION:
                    return DeviceUtils.getOsVersion();
                case SCREEN_WEIGHT:
                    // Index 0 is the width and index 1 the height, both in the rotation-0
                    // orientation.
                    return String.valueOf(DeviceUtils.getScreenSize(context)[0]);
                case SCREEN_HEIGHT:
                    return String.valueOf(DeviceUtils.getScreenSize(context)[1]);
                default:
                    // Every current constant has its own case, so no current constant reaches this
                    // branch.
                    return null;
            }
        } catch (SecurityException e) {
            // A refused permission yields an empty string rather than an exception.
            Logger.logInfo(TAG, "no permission for " + property);
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    private String androidId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Each key of from is put into to, replacing any value already under that key.
     */
    private static void copy(JSONObject from, JSONObject to) throws JSONException {
        if (from == null) {
            return;
        }
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
    }
}
