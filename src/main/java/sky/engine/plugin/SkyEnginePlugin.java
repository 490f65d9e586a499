/*
 * Bridges Flutter method calls to the native AnalyticsManager SDK and streams the SDK's report
 * events back to Dart. When the plugin attaches, it creates a method channel and a metric-log
 * message channel and keeps the application context. onMethodCall picks a bridge method by call
 * name and passes it the positional argument list, and each bridge method casts its arguments by
 * index. Map arguments are converted to JSONObject before they reach the SDK. initSDK must run
 * before the other bridge methods, because they all go through AnalyticsManager.getInstance() and
 * only initSDK calls AnalyticsManager.init.
 */
package sky.engine.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import analytics.sdk.core.AppStore;
import analytics.sdk.core.AnalyticsManager;
import analytics.sdk.core.ConfigOptions;
import app.log.Logger;
import analytics.sdk.core.PresetProperty;
import analytics.sdk.core.ReportListener;
import app.network.stats.FlutterApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;

import org.json.JSONObject;

/** SkyEnginePlugin */
public class SkyEnginePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
  private static final String TAG = "SE.SkyEngineFlutterPlugin";
  public MethodChannel methodChannel;
  public BasicMessageChannel metricLogChannel;

  public Context context;

  @Override
  public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
    // This channel receives every bridge call handled by onMethodCall below.
    methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "");
    methodChannel.setMethodCallHandler(this);
    // Publishes the same channel through a static field of FlutterApi, so code outside this plugin
    // can use it to reach Dart.
    FlutterApi.channel = methodChannel;

    // Outbound-only channel, used by the report listener in initSDK to push metric records to
    // Dart, encoded with the standard codec.
    metricLogChannel = new BasicMessageChannel<>(flutterPluginBinding.getBinaryMessenger(), "com.52tt.zt.sky_engine_sdk_metric_logs", StandardMessageCodec.INSTANCE);

    // initSDK passes this context to AnalyticsManager.init, so the engine must attach before
    // initSDK is called.
    this.context = flutterPluginBinding.getApplicationContext();
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    // Only the call handler is detached; the channels and context fields keep their values.
    methodChannel.setMethodCallHandler(null);
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    try {
      // For calls that send no arguments, such as logout, this cast yields null, and those
      // branches never read it.
      @SuppressWarnings("unchecked")
      final List<Object> arguments = (List<Object>) call.arguments;
      // Every branch except getDevicePropertyValue replies with null once its bridge method
      // returns without throwing.
      switch (call.method) {
        // native 桥接接口
        case "initSDK":
          initSDK(arguments);
          result.success(null);
          break;
        case "track":
          track(arguments);
          result.success(null);
          break;
        case "bindAnonymousId":
          bindAnonymousId(arguments);
          result.success(null);
          break;
        case "login":
          login(arguments);
          result.success(null);
          break;
        case "logout":
          logout();
          result.success(null);
          break;
        case "profileSet":
          profileSet(arguments);
          result.success(null);
          break;
        case "registerSuperProperties":
          registerSuperProperties(arguments);
          result.success(null);
          break;
        case "clearSuperProperties":
          clearSuperProperties();
          result.success(null);
          break;
        case "register":
          register(arguments);
          result.success(null);
          break;
        case "online":
          online(arguments);
          result.success(null);
          break;
        case "registerDevConfigs":
          registerDevConfigs(arguments);
          result.success(null);
          break;
        case "switchToDevConfig":
          switchToDevConfig(arguments);
          result.success(null);
          break;
        case "clearDevConfigs":
          clearDevConfigs();
          result.success(null);
          break;
        case "getDevicePropertyValue":
          // The reply is null when the key has no matching case.
          String value = getDevicePropertyValue(arguments);
          result.success(value);
          break;
        default:
          result.notImplemented();
          break;
      }
    } catch (Exception e) {
      // Bad casts, too-short argument lists and unparsable keys all end here and reach Dart as an
      // error with code "error" and the exception message.
      e.printStackTrace();
      Logger.logInfo(TAG, e.getMessage());
      result.error("error", e.getMessage(), null);
    }
  }

  /**
   * 检验eventName
   */
  public final String validateEventName(String eventName) {
    // The event name is only logged when empty; it is still returned and tracked.
    if (TextUtils.isEmpty(eventName)) {
      Logger.logInfo(TAG, "事件名为空，请检查代码");
    }
    return eventName;
  }

  /**
   * 将map转为JSONObject
   */
  public final JSONObject toJsonObject(Map<String, Object> properties) {
    // A null map gives null here; track forwards that null, while profileSet,
    // registerSuperProperties, register and online return without calling the SDK.
    if (properties != null) {
      return new JSONObject(properties);
    }
    Logger.logInfo(TAG, "传入的属性为空");
    return null;
  }

  public final String checkString(String value) {
    // Like validateEventName, this only logs and returns the value unchanged.
    if (TextUtils.isEmpty(value)) {
      Logger.logInfo(TAG, "");
    }
    return value;
  }

  // native 桥接接口
  /**
   * 初始化sdk
   */
  public final void initSDK(List<Object> arguments) {
    // Index 0 is the route string used to build ConfigOptions; the SDK must be initialized before
    // AppStore is enabled and before the listener is added through getInstance().
    final String route = checkString((String) arguments.get(0));
    ConfigOptions configOptions = new ConfigOptions(route);
    AnalyticsManager.init(context, configOptions);
    // Index 1 must be a Boolean; a null or non-Boolean value throws, and onMethodCall turns that
    // into an error reply.
    final boolean release = (Boolean) arguments.get(1);
    AppStore.getInstance().setEnabled(release);

    // Index 3 is optional: a list of three or fewer items skips metric forwarding entirely.
    if (arguments.size() >= 4) {
      boolean needMetric = (Boolean) arguments.get(3);
      if (needMetric)
        AnalyticsManager.getInstance().addReportListener(new ReportListener() {
          @Override
          public void onReport(JSONObject reportInfo) {
            try {
              // A missing "data", "reportType" or "trackId" key throws a JSONException, which the
              // catch below prints, and that report is dropped.
              final String content = reportInfo.getString("data");
              final String reportType = reportInfo.getString("reportType");
              final int trackId = reportInfo.getInt("trackId");
              // Flutter channels must be used on the platform main thread, and the listener may be
              // called on another thread, so the send is posted to the main looper.
              new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                  Map<String, String> contentMap = new HashMap<>();
                  contentMap.put("content", content);
                  contentMap.put("type", reportType);
                  // The channel map holds only strings, so a trackId of 42 is sent as "42".
                  contentMap.put("trackId", String.valueOf(trackId));
                  metricLogChannel.send(contentMap);
                }
              });
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }
        });
    }
  }

  /**
   * 埋点事件
   */
  public final void track(List<Object> arguments) {
    // Index 0 is the event name and index 1 is the property map, which may be null.
    final String eventName = validateEventName((String) arguments.get(0));
    @SuppressWarnings("unchecked")
    final Map<String, Object> properties = (Map<String, Object>) arguments.get(1);
    // The SDK may receive a null JSONObject here when Dart sent no properties.
    AnalyticsManager.getInstance().track(eventName, toJsonObject(properties));
  }

  /**
   * 绑定匿名id
   */
  public final void bindAnonymousId(List<Object> arguments) {
    final String anonymousId = (String) arguments.get(0);
    AnalyticsManager.getInstance().setAnonymousId(anonymousId);
  }

  /**
   * 登录
   */
  public final void login(List<Object> arguments) {
    final String loginId = (String) arguments.get(0);
    AnalyticsManager.getInstance().login(loginId);
  }

  /**
   * 登出
   */
  public final void logout() {
    AnalyticsManager.getInstance().logout();
  }

  /**
   * 上报用户属性
   */
  public final void profileSet(List<Object> arguments) {
    @SuppressWarnings("unchecked")
    final Map<String, Object> json = (Map<String, Object>) arguments.get(0);
    JSONObject jsonObject = toJsonObject(json);
    if (jsonObject == null) {
      return;
    }
    AnalyticsManager.getInstance().profileSet(jsonObject);
  }

  /**
   * 注册超级属性
   */
  public final void registerSuperProperties(List<Object> arguments) {
    @SuppressWarnings("unchecked")
    final Map<String, Object> json = (Map<String, Object>) arguments.get(0);
    JSONObject jsonObject = toJsonObject(json);
    if (jsonObject == null) {
      return;
    }
    AnalyticsManager.getInstance().registerSuperProperties(jsonObject);
  }

  /**
   * 清空超级属性
   */
  public final void clearSuperProperties() {
    AnalyticsManager.getInstance().clearSuperProperties();
  }

  /**
   * 设置用户注册事件默认属性
   */
  public final void register(List<Object> arguments) {
    @SuppressWarnings("unchecked")
    final Map<String, Object> json = (Map<String, Object>) arguments.get(0);
    JSONObject jsonObject = toJsonObject(json);
    if (jsonObject == null) {
      return;
    }
    AnalyticsManager.getInstance().trackRegisterEvent(jsonObject);
  }

  /**
   * 设置用户在线事件默认属性
   */
  public final void online(List<Object> arguments) {
    @SuppressWarnings("unchecked")
    final Map<String, Object> json = (Map<String, Object>) arguments.get(0);
    JSONObject jsonObject = toJsonObject(json);
    if (jsonObject == null) {
      return;
    }
    AnalyticsManager.getInstance().trackOnlineEvent(jsonObject);
  }

  /**
   * 注册host
   */
  public final void registerDevConfigs(List<Object> arguments) {
    // Each list item is a map whose "config" value is used as the key and whose "env" value is
    // used as the host; a missing key passes null to putConfig.
    @SuppressWarnings("unchecked")
    final List<Map<String, String>> configs = (List<Map<String, String>>) arguments.get(0);
    String config;
    String host;
    // Items are registered one at a time in list order.
    for (Map<String, String> item : configs) {
      config = item.get("config");
      host = item.get("env");
      AnalyticsManager.getInstance().putConfig(config, host);
    }
  }

  /**
   * 切换环境
   */
  public final void switchToDevConfig(List<Object> arguments) {
    // toString lets a non-string argument, such as a number, be used as the config name; a null
    // argument throws and becomes an error reply.
    final String config = checkString((String) arguments.get(0).toString());
    AnalyticsManager.getInstance().switchConfig(config);
  }

  /**
   * 删除所有 host
   */
  public final void clearDevConfigs() {
    AnalyticsManager.getInstance().reset();
  }

  /**
   * 获取设备信息
   */
  public final String getDevicePropertyValue(List<Object> arguments) {
    // The key arrives as any object and is turned into text so that Integer.valueOf can parse it;
    // for example 5 or "5" both select OAID.
    String key = arguments.get(0).toString();
    // Text that is not an integer throws NumberFormatException, and onMethodCall reports it as an
    // error.
    switch (Integer.valueOf(key)) {
      case 3: { // IMEI-1
        return AnalyticsManager.getInstance().getPresetProperty(PresetProperty.IMEI);
      }
      case 4: { // IMEI-2
        return AnalyticsManager.getInstance().getPresetProperty(PresetProperty.IMEI2);
      }
      case 5: { // OAID
        return AnalyticsManager.getInstance().getPresetProperty(PresetProperty.OAID);
      }
      case 6: { // ANDROID_ID
        return AnalyticsManager.getInstance().getPresetProperty(PresetProperty.ANDROID_ID);
      }
      case 7: { // 品牌型号
        return AnalyticsManager.getInstance().getPresetProperty(PresetProperty.BRAND);
      }
      case 8: { // 匿名ID
        return AnalyticsManager.getInstance().getPresetProperty(PresetProperty.ANONYMOUS_ID);
      }
      case 9: { // DEVICE-ID
        return AnalyticsManager.getInstance().getPresetProperty(PresetProperty.DEVICE_ID);
      }
      case 10: { // 设备型号
        return AnalyticsManager.getInstance().getPresetProperty(PresetProperty.MODEL);
      }
      case 11: { // 制造商
        return AnalyticsManager.getInstance().getPresetProperty(PresetProperty.MANUFACTURER);
      }
      case 12: { // 系统版本
        return AnalyticsManager.getInstance().getPresetProperty(PresetProperty.OS_VERSION);
      }
      case 13: { // 屏幕宽度
        return AnalyticsManager.getInstance().getPresetProperty(PresetProperty.SCREEN_WEIGHT);
      }
      case 14: { // 屏幕高度
        return AnalyticsManager.getInstance().getPresetProperty(PresetProperty.SCREEN_HEIGHT);
      }
      // Keys outside 3 to 14, including 0 to 2, return null rather than an error.
      default: {
        return null;
      }
    }
  }
}
