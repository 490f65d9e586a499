/*
 * Serves a Flutter method channel named "openapp" that checks whether a package is installed,
 * launches an app or its store page, and opens a manufacturer-specific auto-start settings screen.
 * onAttachedToEngine stores the application context and registers this object as the handler.
 * onMethodCall then dispatches by method name to isAppInstalled, openApp or
 * startAutoStartSettings. Each action reads the shared context field, so calls that arrive before
 * attachment return false or do nothing. Activities are started from the application context,
 * which is why every launch intent carries FLAG_ACTIVITY_NEW_TASK.
 */
package plugin.openapp;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import app.log.Logger;

import java.util.Locale;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class OpenAppPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    public static final PluginCompanion Companion = new PluginCompanion(null);
    /**
     * Both fields are assigned in onAttachedToEngine, and the detach callbacks leave them as they
     * are.
     */
    public MethodChannel channel;
    public Context context;

    /**
     * Reports true only when the package manager returns info with an applicationInfo. An
     * uninstalled package throws NameNotFoundException, which is caught and gives false, and a
     * null context also gives false.
     */
    public final boolean isAppInstalled(String packageName) {
        try {
            Context currentContext = this.context;
            PackageInfo packageInfo = null;
            PackageManager packageManager = currentContext != null ? currentContext.getPackageManager() : null;
            if (packageManager != null) {
                packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            }
            return (packageInfo != null ? packageInfo.applicationInfo : null) != null;
        } catch (Exception e) {
            Logger.INSTANCE.warn("OpenappPlugin", "get app info throw exception");
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        // Dart code reaches this handler only through a channel with this same name.
        this.channel = new MethodChannel(binding.getBinaryMessenger(), "openapp");
        // The context is stored before the handler is registered, so no call from this attachment
        // can arrive while context is still null.
        this.context = binding.getApplicationContext();
        MethodChannel methodChannel = this.channel;
        if (methodChannel != null) {
            methodChannel.setMethodCallHandler(this);
        }
        Logger.INSTANCE.debug("OpenappPlugin", "onAttachedToEngine:" + binding.getApplicationContext());
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        Logger.INSTANCE.debug("OpenappPlugin", "onAttachedToActivity:" + binding.getActivity());
    }

    @Override
    public void onDetachedFromActivity() {
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    /**
     * Launches the installed app through its launch intent, or opens its store page when the
     * package is unknown. An installed app without a launcher entry gives a null intent, and then
     * nothing is started or reported. Exceptions other than NameNotFoundException, such as one
     * thrown by startActivity, propagate to the caller.
     */
    public final void openApp(String packageName) {
        PackageManager packageManager;
        Intent intent = null;
        try {
            Context currentContext = this.context;
            if (currentContext != null) {
                packageManager = currentContext.getPackageManager();
            } else {
                packageManager = null;
            }
            // Throws NameNotFoundException when the app is not installed.
            if (packageManager != null) {
                packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            }
            Context launchContext = this.context;
            if (launchContext != null) {
                PackageManager launchPackageManager = launchContext.getPackageManager();
                if (launchPackageManager != null) {
                    intent = launchPackageManager.getLaunchIntentForPackage(packageName);
                }
            }
            if (intent != null) {
                // Needed because startActivity is called on a non-activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            Logger.INSTANCE.debug("OpenappPlugin", "intent:" + intent + ",context:" + this.context);
            Context startContext = this.context;
            if (startContext != null && intent != null) {
                startContext.startActivity(intent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            openAppStore(packageName);
        }
    }

    /**
     * First targets the store app through a market URI. If no activity handles it,
     * ActivityNotFoundException triggers an equivalent web details URL, opened by any VIEW
     * handler. A failure of that second start is not caught here.
     */
    public final void openAppStore(String packageName) {
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Restricting the intent to the store package means no other handler of market URIs is
            // offered.
            intent.setPackage("com.android.vending");
            Context currentContext = this.context;
            if (currentContext != null) {
                currentContext.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Uri fallbackUri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
            Intent fallbackIntent = new Intent("android.intent.action.VIEW", fallbackUri);
            fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Context currentContext = this.context;
            if (currentContext != null) {
                currentContext.startActivity(fallbackIntent);
            }
        }
    }

    /**
     * Returns false when there is no context or when starting the built intent throws, for example
     * when the chosen component does not exist on this device. The failure is logged with its
     * cause.
     */
    public final boolean startAutoStartSettings() {
        Context currentContext = this.context;
        if (currentContext == null) {
            return false;
        }
        try {
            currentContext.startActivity(buildAutoStartIntent(currentContext));
            return true;
        } catch (Exception e) {
            Logger.INSTANCE.errorWithCause("OpenappPlugin", "startAutoStartSetting failed", e);
            return false;
        }
    }

    // Opens the vendor's auto-start settings screen, or the app details page for unknown vendors.
    public final Intent buildAutoStartIntent(Context context) {
        String manufacturer = Build.MANUFACTURER;
        Intrinsics.checkNotNullExpressionValue(manufacturer, "MANUFACTURER");
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Locale locale = Locale.getDefault();
        Intrinsics.checkNotNullExpressionValue(locale, "getDefault()");
        // The manufacturer is lowercased with the default locale before matching, so the case
        // labels must stay lowercase; for example, a manufacturer reported as "ABC" is matched as
        // "abc".
        String lowerCase = manufacturer.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "(this as java.lang.String).toLowerCase(locale)");
        // Stays null for the default branch and for the one case that sets an action and data
        // instead. setComponent(null) below then leaves those intents to be resolved by action
        // rather than by an explicit component.
        ComponentName componentName = null;
        switch (lowerCase) {
            case "yulong":
                componentName = new ComponentName("com.yulong.android.coolsafe", "com.yulong.android.coolsafe.ui.activity.autorun.AutoRunListActivity");
                break;
            case "huawei":
                componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity");
                break;
            case "xiaomi":
                componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
                break;
            case "oneplus":
                componentName = new ComponentName("com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity");
                break;
            case "360":
                componentName = new ComponentName("com.yulong.android.coolsafe", "com.yulong.android.coolsafe.ui.activity.autorun.AutoRunListActivity");
                break;
            case "letv":
                intent.setAction("com.letv.android.permissionautoboot");
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                break;
            case "oppo":
                componentName = new ComponentName("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity");
                break;
            case "vivo":
                componentName = new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity");
                break;
            case "meizu":
                componentName = new ComponentName("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity");
                break;
            case "samsung":
                componentName = new ComponentName("com.samsung.android.sm", "com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity");
                break;
            default:
                // Unknown manufacturers get the system app details page for this package, built as
                // a "package" scheme URI from the context's package name.
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                break;
        }
        // An explicit component takes precedence over the action when the intent is resolved.
        intent.setComponent(componentName);
        Logger.INSTANCE.debug("OpenappPlugin", "component = " + componentName);
        return intent;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(result, "result");
        // Dispatches by comparing hash codes first and then confirming with equals, so a name that
        // only shares a hash still ends at notImplemented. Each handled branch returns right after
        // answering, so result is replied to exactly once.
        String method = call.method;
        if (method != null) {
            int hashCode = method.hashCode();
            if (hashCode != -504325460) {
                if (hashCode != 1093900755) {
                    if (hashCode == 1562020067 && method.equals("auto_start_setting")) {
                        result.success(startAutoStartSettings());
                        return;
                    }
                } else if (method.equals("check_app_exit")) {
                    String packageName = call.argument("argument_package_name");
                    // A null or empty package name is rejected with error code "-1" instead of
                    // querying the package manager.
                    if ((packageName == null || packageName.length() <= 0) ? false : true) {
                        result.success(isAppInstalled(packageName));
                        return;
                    } else {
                        result.error("-1", "the package name err.", null);
                        return;
                    }
                }
            } else if (method.equals("open_app")) {
                String packageName = call.argument("argument_package_name");
                Logger.INSTANCE.debug("OpenappPlugin", "packageName:" + packageName);
                // A null package name skips the launch, yet success(null) is still sent, so the
                // reply never reflects whether anything opened.
                if (packageName != null) {
                    openApp(packageName);
                }
                result.success(null);
                return;
            }
        }
        // Reached for a null method name or for any name not handled above.
        result.notImplemented();
    }

    /**
     * Empty holder class, whose marker constructor only delegates to the no-argument one.
     */
    public static final class PluginCompanion {
        public PluginCompanion() {
        }

        public PluginCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
