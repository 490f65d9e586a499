/*
 * Flutter plugin that returns the device language over a method channel and writes locale details
 * to the app log. The call handler is installed when the plugin attaches to the engine and cleared
 * when it detaches. The activity reference is held only while an activity is attached, including
 * across configuration changes, and only printLocale uses it.
 */
package app.syslocale;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;

import androidx.annotation.NonNull;

import app.log.Logger;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Locale;

/** SysLocalePlugin */
public final class SysLocalePlugin
    implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

  public Activity activity;
  public MethodChannel channel;
  private static final String TAG = "SysLocalePlugin";

  public final void logLocales(Context context) {
    Locale locale;
    // API 24 (N) introduced LocaleList for the user's ordered locale preferences; older releases
    // expose only the single Configuration.locale.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      LocaleList locales = context.getResources().getConfiguration().getLocales();
      for (int i = 0; i < locales.size(); i++) {
        locale = locales.get(i);
        // Entries are numbered from 0. For example, a first preference of US English logs
        // "0.locale: en; en_US".
        Logger.INSTANCE.info(TAG, i + ".locale: " + locale.getLanguage() + "; " + locale);
      }

      locale = Locale.getDefault();
      Logger.INSTANCE.info(
          TAG, "default locale: " + locale.getLanguage() + "; " + locale);

      LocaleList allLocales = LocaleList.getDefault();
      Logger.INSTANCE.info(
          TAG,
          "default locale list: " + allLocales.get(0).getLanguage() + "; " + allLocales);
    } else {
      locale = context.getResources().getConfiguration().locale;
      Logger.INSTANCE.info(TAG, "locale: " + locale.getLanguage() + "; " + locale);
    }
  }

  @Override
  public void onAttachedToEngine(
      @NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    channel =
        new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.dorratro/sys_locale");
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    activity = binding.getActivity();
  }

  @Override
  public void onDetachedFromEngine(
      @NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    // Depends on onAttachedToEngine having already set channel; the field is left pointing at the
    // detached channel.
    channel.setMethodCallHandler(null);
  }

  @Override
  public void onDetachedFromActivity() {
    activity = null;
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    switch (call.method) {
      case "getDefaultLocaleCode":
        String language = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          LocaleList allLocales = LocaleList.getDefault();
          // On API 24+, language stays null when the list is empty, and result.success sends that
          // null back to Dart.
          if (allLocales.size() > 0) language = allLocales.get(0).getLanguage();
        } else {
          Locale locale = Locale.getDefault();
          language = locale.getLanguage();
        }
        result.success(language);
        break;

      case "printLocale":
        // Without an attached activity nothing is logged, but the call still reports true.
        if (activity != null) logLocales(activity);
        result.success(true);
        break;

      default:
        // Any other method name gets notImplemented, which surfaces on the Dart side as a
        // MissingPluginException.
        result.notImplemented();
        break;
    }
  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
    activity = binding.getActivity();
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    activity = null;
  }
}
