/*
 * Answers two Dart method-channel calls: moving the app's task to the back, and describing the
 * intent that launched the current activity. onAttachedToEngine registers this object on the
 * channel. The activity callbacks keep the activity field current or null, and both calls read it.
 * getLaunchIntentInfo reads the activity's intent, sorts its action into a short description and
 * takes a data string for view and send intents. It also flattens the extras with getIntentExtras
 * and returns everything to Dart under the keys action, data, bundle and action_desc.
 */
package app.intent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AppIntentPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler,
        ActivityAware {
    public static final Companion Companion = new Companion(null);
    public MethodChannel channel;
    /**
     * Null while no activity is attached, including during a config change; both channel methods
     * fall back to a default reply when it is null.
     */
    public Activity activity;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "flutterPluginBinding");
        MethodChannel methodChannel = new MethodChannel(
                flutterPluginBinding.getBinaryMessenger(),
                "com.dorratro/flutter_app_intent");
        this.channel = methodChannel;
        MethodChannel checkedChannel;
        // methodChannel is a newly constructed object, so this branch is always taken and the else
        // branch only satisfies the null check.
        if (methodChannel != null) {
            checkedChannel = methodChannel;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("channel");
            checkedChannel = null;
        }
        checkedChannel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        MethodChannel methodChannel = this.channel;
        // Throws if the engine detaches before channel was ever set.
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
        String method = call.method;
        if (Intrinsics.areEqual(method, "moveTaskToBack")) {
            // Replies true only when there was an activity to move; the boolean that
            // moveTaskToBack itself returns is not passed on, and the true argument lets the move
            // work even when this activity is not the root of its task.
            boolean moved = true;
            Activity currentActivity = this.activity;
            if (currentActivity != null) {
                currentActivity.moveTaskToBack(true);
            } else {
                moved = false;
            }
            result.success(moved);
        } else if (Intrinsics.areEqual(method, "getAppLaunchIntent")) {
            try {
                // Any exception while building the info is logged and answered with an empty map,
                // so Dart always gets a map and never an error reply.
                result.success(getLaunchIntentInfo());
            } catch (Exception e) {
                Log.e("AppIntentPlugin", "getLaunchIntent fail at " + e, e);
                result.success(MapsKt.emptyMap());
            }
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
        this.activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        this.activity = null;
    }

    public final Map<String, Object> getLaunchIntentInfo() {
        Activity currentActivity = this.activity;
        // No activity yields the same empty map as the failure path in onMethodCall, so the two
        // cases look alike to Dart.
        if (currentActivity == null) {
            return MapsKt.emptyMap();
        }
        Intent intent = currentActivity.getIntent();
        String action = intent.getAction();
        String data = "";
        // The switch below needs a non-null string, since switching on a null String throws; ""
        // falls to the default case.
        if (action == null) {
            action = "";
        }
        // A null intent would already have thrown at getAction, and onMethodCall turns that into
        // an empty map.
        Intrinsics.checkNotNullExpressionValue(intent, "intent");
        Map<String, String> bundle = getIntentExtras(intent);
        // Only the xmpush action case leaves this default in place; every other case assigns desc.
        String desc = "xiaomi_push";
        switch (action) {
            case "com.dorratro.ttchat.hwpush.action":
                desc = "huawei_push";
                break;
            case "com.norviza.ttchat.xmpush.action":
                // keeps the default "xiaomi_push"
                break;
            case "com.dorratro.ttchat.action":
                desc = "other";
                break;
            // Java picks a case by its label, not its position, so this default runs only when no
            // other label matches.
            default:
                // unknown action: classify by the "click_action" extra instead
                String clickAction = intent.getStringExtra("click_action");
                // Reset to "other" so that a missing or unmatched click_action extra reports
                // "other"; for example action "" with click_action "FLUTTER_NOTIFICATION_CLICK"
                // reports "firebase_push".
                desc = "other";
                if (clickAction != null) {
                    switch (clickAction) {
                        case "com.norviza.ttchat.xmpush.action":
                            desc = "xiaomi_push";
                            break;
                        case "com.dorratro.ttchat.hwpush.action":
                            desc = "huawei_push";
                            break;
                        case "FLUTTER_NOTIFICATION_CLICK":
                            desc = "firebase_push";
                            break;
                    }
                }
                break;
            case "android.intent.action.MAIN":
                desc = "main";
                break;
            case "FLUTTER_NOTIFICATION_CLICK":
                desc = "firebase_push";
                break;
            case "android.intent.action.VIEW":
                // For a deeplink the data is the intent's URI string, or "" when the intent has
                // none.
                String dataString = intent.getDataString();
                if (dataString == null) {
                    dataString = "";
                }
                data = dataString;
                desc = "deeplink";
                break;
            case "android.intent.action.SEND":
                // For a share the data is the shared text extra, or "" when it is absent.
                String sharedText = intent.getStringExtra("android.intent.extra.TEXT");
                if (sharedText == null) {
                    sharedText = "";
                }
                data = sharedText;
                desc = "share";
                break;
        }
        // Logs the raw extras Bundle, not the flattened map.
        Log.i("AppIntentPlugin",
                "action " + action + ", data " + data + ", desc " + desc + ", bundle " + intent.getExtras());
        // data stays "" for every action except view and send, and bundle is the string map built
        // by getIntentExtras.
        return MapsKt.mapOf(TuplesKt.to("action", action), TuplesKt.to("data", data),
                TuplesKt.to("bundle", bundle), TuplesKt.to("action_desc", desc));
    }

    /**
     * Converts each extra with String.valueOf and drops null values, so an int extra 3 becomes "3"
     * and nested values become their toString; an intent with no extras gives an empty map.
     */
    public final Map<String, String> getIntentExtras(Intent intent) {
        Map<String, String> result = new HashMap<>();
        Bundle extras = intent.getExtras();
        if (extras == null) return result;
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value != null) {
                result.put(key, String.valueOf(value));
            }
        }
        return result;
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
