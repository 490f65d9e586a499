/*
 * Lets Dart start and stop a foreground service over a method channel. onAttachedToEngine creates
 * the channel and registers this object as its handler, and onDetachedFromEngine clears the
 * handler again. The four activity callbacks keep the activity field set to the current activity
 * or to null. onMethodCall uses that activity as the context for the service. A start call first
 * stores the call's map arguments as a NotifyInfo in NotificationHelper, then starts the service.
 */
package app.foreground;

import android.app.Activity;

import app.log.Logger;

import com.dorratro.fs.AppForegroundService;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * 前台服务controller
 */
public final class ForegroundServicePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    /**
     * Assigned only in onAttachedToEngine; both engine callbacks throw through the Kotlin
     * uninitialized-property check if it is still null.
     */
    public MethodChannel channel;
    /**
     * Null before the first activity attach and between a detach and the next attach; onMethodCall
     * treats null as a reason to do nothing.
     */
    public Activity activity;

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "flutterPluginBinding");
        this.channel = new MethodChannel(
                flutterPluginBinding.getBinaryMessenger(),
                "com.dorratro/foreground_service"
        );
        MethodChannel methodChannel = this.channel;
        // The channel was just assigned, so this check passes and the assignment after the throw
        // is never reached.
        if (methodChannel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("channel");
            methodChannel = null;
        }
        methodChannel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        MethodChannel methodChannel = this.channel;
        if (methodChannel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("channel");
            methodChannel = null;
        }
        methodChannel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(result, "result");
        // Logged before the activity check, so calls dropped for lack of an activity still appear
        // in the log.
        Logger.instance.i("ForegroundServicePlugin", "call " + call.method + ", args " + call.arguments);
        Activity currentActivity = this.activity;
        // Without an activity every method, unknown ones included, gets success(null), so Dart
        // cannot tell a skipped call from one that ran.
        if (currentActivity == null) {
            result.success(null);
            return;
        }
        String method = call.method;
        if (Intrinsics.areEqual(method, "startForegroundService")) {
            Object arguments = call.arguments();
            // checkNotNull throws if the call carried no arguments, before any config is stored or
            // the service is started.
            Intrinsics.checkNotNull(arguments);
            // The config is stored before startService so the service can read it, and keys absent
            // from the map fall back to NotifyInfo's defaults.
            NotificationHelper.INSTANCE.setConfig(new NotifyInfo((Map) arguments));
            AppForegroundService.Companion.startService(currentActivity);
            result.success(null);
        } else if (Intrinsics.areEqual(method, "stopForegroundService")) {
            AppForegroundService.Companion.stopService(currentActivity);
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        this.activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        this.activity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        // A config change detaches and then reattaches, so this picks up the new activity
        // instance.
        this.activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        this.activity = null;
    }
}
