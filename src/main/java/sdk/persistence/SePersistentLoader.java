/*
 * Holds the SDK's shared preferences future and builds PersistentValue objects by key. The first
 * getInstance call constructs the loader, which stores the application context and starts opening
 * the preferences file in the background. createPersistent then maps a key string to a
 * PersistentValue subclass bound to that same future, so a loader must be constructed before
 * createPersistent is used.
 */
package sdk.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.concurrent.Future;

public class SePersistentLoader
{

  public static volatile SePersistentLoader instance;
  /**
   * This field is static and reassigned by every constructor call. Values created afterwards share
   * it, and so share the lock that PersistentValue takes on it.
   */
  public static Future<SharedPreferences> preferences;
  public static Context appContext;


  /**
   * Creates the singleton on the first call only. Later calls ignore the context argument and
   * return the existing instance.
   */
  public static SePersistentLoader getInstance(Context context) {
    if (instance == null) {
      instance = new SePersistentLoader(context);
    }
    return instance;
  }

  public SePersistentLoader(Context context) {
    // Only the application context is kept in the static field. The preferences are opened with
    // the context passed in.
    appContext = context.getApplicationContext();
    PrefsLoader prefsMgr = new PrefsLoader();
    preferences = prefsMgr.openPreferences(context, "com.skyengine.analytics.android.sdk.SkyEngineDataAPI");
  }

  /**
   * Returns a new PersistentValue for a known key, or null for a null, empty or unknown key, and
   * throws when no loader has been constructed yet. Each call makes a fresh object, so two calls
   * with the same key give separate in-memory caches over one stored entry.
   */
  public static PersistentValue<String> createPersistent(String key) {
    if (instance == null) {
      throw new RuntimeException("you should call 'SEPersistentLoader.initLoader(Context)' first");
    }
    // This check must come before the switch, because switching on a null String throws
    // NullPointerException.
    if (TextUtils.isEmpty(key)) {
      return null;
    }
    PersistentValue<String> persistentValue;
    // For example, "se_config" yields a ConfigValue, whose key is also se_config, and
    // "se_svr_busy_cnt" yields a ServerBusyCount stored under se_svr_busy_cnt.
    switch (key) {
      case "se_seq":
        persistentValue = new SequenceNumber(preferences);
        break;
      case "se_event_delay_cnt":
        persistentValue = new EventDelayCount(preferences);
        break;
      case "se_event_fail_cnt":
        persistentValue = new EventFailCount(preferences);
        break;
      case "se_event_succ_cnt":
        persistentValue = new EventSuccessCount(preferences);
        break;
      case "se_event_timeout_cnt":
        persistentValue = new EventTimeoutCount(preferences);
        break;
      case "se_svr_busy_cnt":
        persistentValue = new ServerBusyCount(preferences);
        break;
      case "se_config":
        persistentValue = new ConfigValue(preferences);
        break;
      case "se_current_day":
        persistentValue = new CurrentDay(preferences);
        break;
      case "se_user_first_day":
        persistentValue = new UserFirstDay(preferences);
        break;
      case "se_config_fail_cnt":
        persistentValue = new ConfigFailCount(preferences);
        break;
      case "se_event_404_cnt":
        persistentValue = new EventNotFoundCount(preferences);
        break;
      case "se_event_total_cnt":
        persistentValue = new EventTotalCount(preferences);
        break;
      case "se_to_time":
        persistentValue = new ToTime(preferences);
        break;
      case "se_from_time":
        persistentValue = new FromTime(preferences);
        break;
      case "se_svr_encode_type_not_support_err_cnt":
        persistentValue = new ServerEncodeTypeNotSupportErrCount(preferences);
        break;
      case "se_svr_app_key_not_match_err_cnt":
        persistentValue = new ServerAppKeyNotMatchErrCount(preferences);
        break;
      case "se_svr_version_not_support_err_cnt":
        persistentValue = new ServerVersionNotSupportErrCount(preferences);
        break;
      case "se_svr_app_not_found_err_cnt":
        persistentValue = new ServerAppNotFoundErrCount(preferences);
        break;
      case "se_svr_process_err_cnt":
        persistentValue = new ServerProcessErrCount(preferences);
        break;
      case "se_svr_data_decode_err_cnt":
        persistentValue = new ServerDataDecodeErrCount(preferences);
        break;
      case "se_event_crc_err_cnt":
        persistentValue = new EventCrcErrCount(preferences);
        break;
      case "se_event_empty_body_cnt":
        persistentValue = new EventEmptyBodyCount(preferences);
        break;

      case "se_rt_event_delay_cnt":
        persistentValue = new RtEventDelayCount(preferences);
        break;
      case "se_rt_event_fail_cnt":
        persistentValue = new RtEventFailCount(preferences);
        break;
      case "se_rt_event_succ_cnt":
        persistentValue = new RtEventSuccessCount(preferences);
        break;
      case "se_rt_event_timeout_cnt":
        persistentValue = new RtEventTimeoutCount(preferences);
        break;
      case "se_rt_event_404_cnt":
        persistentValue = new RtEventNotFoundCount(preferences);
        break;
      case "se_rt_event_total_cnt":
        persistentValue = new RtEventTotalCount(preferences);
        break;
      case "se_rt_seq":
        persistentValue = new RtSequenceNumber(preferences);
        break;
      case "se_rt_event_crc_err_cnt":
        persistentValue = new RtEventCrcErrCount(preferences);
        break;
      case "se_rt_event_empty_body_cnt":
        persistentValue = new RtEventEmptyBodyCount(preferences);
        break;
      default:
        // An unlisted key such as "se_foo" ends here and returns null, so callers must check the
        // result.
        persistentValue = null;
    }
    return persistentValue;
  }
}
