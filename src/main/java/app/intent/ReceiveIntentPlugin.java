/*
 * Bridges incoming Android intents to Flutter: view links, shared text, a custom action intent and
 * a custom push intent are parsed in handleIntent, kept in fields, and sent to any event sink that
 * is listening. Engine attachment stores the application context and wires one method channel plus
 * three event channels to this same instance; activity attachment then registers for later intents
 * and processes the intent that started the activity. Dart reads the stored values through the
 * method channel, while event sinks receive each new value as it arrives. The first link and first
 * shared text are kept apart from the latest ones by one-shot pending flags.
 */
package app.intent;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ReceiveIntentPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, EventChannel.StreamHandler, ActivityAware, PluginRegistry.NewIntentListener {
    public String initialLink;

    public String latestLink;

    public String initialShareText;

    public String latestShareText;

    public String ttActionText;

    /**
     * Stays true until the first VIEW intent is handled, so initialLink records only the first
     * link seen, even if that link is null.
     */
    public boolean initialLinkPending = true;

    public boolean initialShareTextPending = true;

    public EventChannel.EventSink shareTextSink;

    public EventChannel.EventSink uniLinkSink;
    public Context context;
    public EventChannel.EventSink ttActionSink;

    public EventChannel.EventSink pushSink;

    /**
     * Filled by push intents and handed out as this same live instance, both to getPushMap and to
     * the push sink.
     */
    public final HashMap<String, String> pushMap = new HashMap<>();

    public static final Companion companion = new Companion(null);

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "flutterPluginBinding");
        // Must run before activity attachment, because handleIntent is passed this field.
        context = flutterPluginBinding.getApplicationContext();
        Companion companion = ReceiveIntentPlugin.companion;
        DartExecutor executor = flutterPluginBinding.getFlutterEngine().getDartExecutor();
        Intrinsics.checkNotNullExpressionValue(executor, "flutterPluginBinding.flutterEngine.dartExecutor");
        Companion.registerWith(companion, executor, this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "flutterPluginBinding");
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        // A null listen argument throws here. The argument string picks the sink, not the channel
        // the listener came from, and an unknown key stores nothing.
        Intrinsics.checkNotNullParameter(arguments, "key");
        Intrinsics.checkNotNullParameter(events, "eventSink");

        if (Intrinsics.areEqual(arguments, "share_text")) {
            shareTextSink = events;
        } else if (Intrinsics.areEqual(arguments, "uni_link")) {
            uniLinkSink = events;
        } else if (Intrinsics.areEqual(arguments, "tt_action")) {
            ttActionSink = events;
        } else if (Intrinsics.areEqual(arguments, "push")) {
            pushSink = events;
        }
    }

    @Override
    public void onCancel(Object arguments) {
        // Unlike onListen, a null argument is ignored rather than rejected.
        if (arguments == null) {
            return;
        }

        if (Intrinsics.areEqual(arguments, "share_text")) {
            shareTextSink = null;
        } else if (Intrinsics.areEqual(arguments, "uni_link")) {
            uniLinkSink = null;
        } else if (Intrinsics.areEqual(arguments, "tt_action")) {
            ttActionSink = null;
        } else if (Intrinsics.areEqual(arguments, "push")) {
            pushSink = null;
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(result, "result");
        String method = call.method;
        if (method != null) {
            switch (method) {
                case "getLatestLink":
                    result.success(latestLink);
                    return;
                case "getInitialLink":
                    result.success(initialLink);
                    // Initial values are read once: the pending flag never resets, so after this
                    // clear a later call returns null. Example: launched with link A, then given
                    // link B, getInitialLink returns A, then null, while getLatestLink returns B.
                    initialLink = null;
                    return;
                case "getLatestShareText":
                    result.success(latestShareText);
                    return;
                case "getInitialShareText":
                    result.success(initialShareText);
                    initialShareText = null;
                    return;
                case "getPushMap":
                    result.success(pushMap);
                    return;
                case "resetPushMap":
                    // Clearing empties the map that earlier pushes and getPushMap results share.
                    pushMap.clear();
                    result.success(null);
                    return;
                case "resetShareText":
                    initialShareText = null;
                    result.success(null);
                    return;
                case "resetLinkText":
                    initialLink = null;
                    result.success(null);
                    return;
            }
        }
        // Reached for a null method name as well as an unknown one.
        result.notImplemented();
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding activityPluginBinding) {
        Intrinsics.checkNotNullParameter(activityPluginBinding, "activityPluginBinding");
        activityPluginBinding.addOnNewIntentListener(this);
        // Handles the launching intent; on a cold start this is what fills the initial link or
        // initial share text.
        handleIntent(context, activityPluginBinding.getActivity().getIntent());
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding activityPluginBinding) {
        Intrinsics.checkNotNullParameter(activityPluginBinding, "activityPluginBinding");
        activityPluginBinding.addOnNewIntentListener(this);
        // Reprocesses the activity's current intent: initial values stay as they are because their
        // flags are already false, but latest values are rewritten and sinks get the value again.
        handleIntent(context, activityPluginBinding.getActivity().getIntent());
    }

    @Override
    public void onDetachedFromActivity() {
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        handleIntent(context, intent);
        // Returning false leaves the intent unconsumed for other new-intent listeners.
        return false;
    }

    public final void handleIntent(Context context, Intent intent) {
        String action = intent.getAction();
        String type = intent.getType();

        // Branches are checked in order and at most one runs; intents matching none leave every
        // field unchanged.
        if (Intrinsics.areEqual("android.intent.action.VIEW", action)) {
            String dataString = intent.getDataString();
            if (initialLinkPending) {
                initialLink = dataString;
                initialLinkPending = false;
            }
            latestLink = dataString;
            // Logged and sent even when the intent carries no data, in which case the value is
            // null.
            Log.i("ReceiveIntentPlugin", "latestLink:" + latestLink);
            EventChannel.EventSink sink = uniLinkSink;
            if (sink != null) {
                sink.success(latestLink);
            }
        } else if ((type == null || StringsKt.startsWith(type, "text", false)) && Intrinsics.areEqual(action, "android.intent.action.SEND")) {
            // Shared text: only untyped or text/* SEND intents
            String stringExtra = intent.getStringExtra("android.intent.extra.TEXT");
            if (initialShareTextPending) {
                initialShareText = stringExtra;
                initialShareTextPending = false;
            }
            latestShareText = stringExtra;
            EventChannel.EventSink sink = shareTextSink;
            if (sink != null) {
                sink.success(stringExtra);
            }
        } else if (Intrinsics.areEqual(action, "com.dorratro.ttchat.action")) {
            String stringExtra = intent.getStringExtra("action_arg");
            // Kept only in this field; Dart receives the value solely through the tt_action sink.
            ttActionText = stringExtra;
            Log.i("ReceiveIntentPlugin", "ttActionText" + ttActionText);
            EventChannel.EventSink sink = ttActionSink;
            if (sink != null) {
                sink.success(stringExtra);
            }

        } else if (Intrinsics.areEqual(action, "com.dorratro.ttchat.push")) {

            // Each missing extra becomes a default so every key maps to a non-null string; act_id
            // defaults to "-1" and the others to "".
            String url = intent.getStringExtra("url");
            if (url == null) {
                url = "";
            }

            String act_id = intent.getStringExtra("act_id");

            if (act_id == null) {
                act_id = "-1";
            }

            String task_id = intent.getStringExtra("task_id");

            if (task_id == null) {
                task_id = "";
            }

            String push_type = intent.getStringExtra("push_type");
            if (push_type == null) {
                push_type = "";
            }

            String opt_user = intent.getStringExtra("opt_user");
            if (opt_user == null) {
                opt_user = "";
            }

            String title = intent.getStringExtra("title");
            if (title == null) {
                title = "";
            }

            String body = intent.getStringExtra("body");
            if (body == null) {
                body = "";
            }

            String labels = intent.getStringExtra("labels");
            if (labels == null) {
                labels = "";
            }

            // Each push overwrites all eight keys, so the map never mixes values from two pushes,
            // though a reset is needed to empty it.
            pushMap.put("url", url);
            pushMap.put("act_id", act_id);
            pushMap.put("task_id", task_id);
            pushMap.put("push_type", push_type);
            pushMap.put("opt_user", opt_user);
            pushMap.put("title", title);
            pushMap.put("body", body);
            pushMap.put("labels", labels);

            Log.i("ReceiveIntentPlugin", "pushMap" + pushMap);

            EventChannel.EventSink sink = pushSink;
            if (sink != null) {
                // The sink receives the live map, not a snapshot.
                sink.success(pushMap);
            }
        }
    }

    /**
     * Holds the channel setup so that it can run from onAttachedToEngine with the engine's
     * messenger.
     */
    public static final class Companion {

        public Companion() {
        }

        /**
         * Takes an unused marker and only delegates to the no-argument constructor; the static
         * companion field is built this way with null.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public static final void registerWith(Companion companion, BinaryMessenger messenger, ReceiveIntentPlugin plugin) {
            companion.setupChannels(messenger, plugin);
        }

        /**
         * All four channels share one handler object, so onListen and onCancel tell the streams
         * apart only by their argument string. No channel here is named for push events.
         */
        public final void setupChannels(BinaryMessenger messenger, ReceiveIntentPlugin plugin) {
            new MethodChannel(messenger, "receive_intent/messages").setMethodCallHandler(plugin);
            new EventChannel(messenger, "receive_intent/events-uni-link").setStreamHandler(plugin);
            new EventChannel(messenger, "receive_intent/events-share-text").setStreamHandler(plugin);
            new EventChannel(messenger, "receive_intent/tt-action").setStreamHandler(plugin);
        }
    }
}
