package app.intent;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;

import k.a.d.b.f.d_2;
import k.a.e.a.c_2;
import k.a.e.a.h_2;
import k.a.e.a.i_2;
import k.a.e.a.l_2;

import m.a0.n_2;
import m.u.d.g_2;
import m.u.d.m_2;

/**
 * Records VIEW, SEND and custom-action intents, keeping both the first and the latest values. Each
 * new value is forwarded to the matching event sink while one is listening.
 */
public final class ReceiveIntentPlugin implements k.a.d.b.j.a, i_2.c_2, k.a.e.a.c_2.d_2, k.a.d.b.j.c.a, l_2 {
    public String initialLink;

    public String latestLink;

    public String initialShareText;

    public String latestShareText;

    public String ttActionText;

    /**
     * Cleared by the first VIEW intent, so later intents never replace initialLink. This includes
     * the intent handled again after a reattach.
     */
    public boolean initialLinkPending = true;

    public boolean initialShareTextPending = true;

    public c_2.b_2 shareTextSink;

    public c_2.b_2 uniLinkSink;
    public Context context;
    public c_2.b_2 ttActionSink;

    public c_2.b_2 pushSink;

    /**
     * A single map instance whose keys are overwritten on every push intent. The same instance is
     * sent to pushSink and returned by getPushMap.
     */
    public final HashMap<String, String> pushMap = new HashMap<>();

    public static final Companion companion = new Companion(null);

    @Override
    public void onAttachedToEngine(k.a.d.b.j.a.b_2 flutterPluginBinding) {
        m_2.f(flutterPluginBinding, "flutterPluginBinding");
        context = flutterPluginBinding.a();
        Companion companion = ReceiveIntentPlugin.companion;
        d_2 executor = flutterPluginBinding.d().h();
        m_2.e(executor, "flutterPluginBinding.flutterEngine.dartExecutor");
        Companion.registerWith(companion, executor, this);
    }

    @Override
    public void onDetachedFromEngine(k.a.d.b.j.a.b_2 flutterPluginBinding) {
        m_2.f(flutterPluginBinding, "flutterPluginBinding");
    }

    @Override
    public void onListen(Object _arguments, c_2.b_2 _events) {
        m_2.f(_arguments, "key");
        m_2.f(_events, "eventSink");

        // The listen argument names the stream. An unrecognised name stores no sink.
        if (m_2.a(_arguments, "share_text")) {
            shareTextSink = _events;
        } else if (m_2.a(_arguments, "uni_link")) {
            uniLinkSink = _events;
        } else if (m_2.a(_arguments, "tt_action")) {
            ttActionSink = _events;
        } else if (m_2.a(_arguments, "push")) {
            pushSink = _events;
        }
    }

    @Override
    public void onCancel(Object _arguments) {
        // A null argument names no stream, so no sink is cleared.
        if (_arguments == null) {
            return;
        }

        if (m_2.a(_arguments, "share_text")) {
            shareTextSink = null;
        } else if (m_2.a(_arguments, "uni_link")) {
            uniLinkSink = null;
        } else if (m_2.a(_arguments, "tt_action")) {
            ttActionSink = null;
        } else if (m_2.a(_arguments, "push")) {
            pushSink = null;
        }
    }

    @Override
    public void onMethodCall(h_2 call, i_2.d_2 result) {
        m_2.f(call, "call");
        m_2.f(result, "result");
        String str = call.a;
        if (str != null) {
            switch (str) {
                case "getLatestLink":
                    result.success(latestLink);
                    return;
                case "getInitialLink":
                    // Initial values are handed out once: the field is cleared after the reply, so
                    // a second call returns null.
                    result.success(initialLink);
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
                    pushMap.clear();
                    return;
                case "resetShareText":
                    initialShareText = null;
                    return;
                case "resetLinkText":
                    initialLink = null;
                    return;
            }
        }
        result.notImplemented();
    }

    @Override
    public void onAttachedToActivity(k.a.d.b.j.c.c_2 activityPluginBinding) {
        m_2.f(activityPluginBinding, "activityPluginBinding");
        activityPluginBinding.c(this);
        // Handles the intent that started the activity; later intents arrive through onNewIntent.
        handleIntent(context, activityPluginBinding.getActivity().getIntent());
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onReattachedToActivityForConfigChanges(k.a.d.b.j.c.c_2 activityPluginBinding) {
        m_2.f(activityPluginBinding, "activityPluginBinding");
        activityPluginBinding.c(this);
        // Handles the activity's current intent again. The pending flags are already cleared, so
        // only the latest values and the listening sinks change.
        handleIntent(context, activityPluginBinding.getActivity().getIntent());
    }

    @Override
    public void onDetachedFromActivity() {
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        m_2.f(intent, "intent");
        handleIntent(context, intent);
        // Returning false reports the intent as not consumed, leaving it for other listeners.
        return false;
    }

    public final void handleIntent(Context context, Intent intent) {
        String action = intent.getAction();
        String type = intent.getType();

        if (m_2.a("android.intent.action.VIEW", action)) {
            String dataString = intent.getDataString();
            if (initialLinkPending) {
                initialLink = dataString;
                initialLinkPending = false;
            }
            latestLink = dataString;
            Log.i("ReceiveIntentPlugin", "latestLink:" + latestLink);
            // With no listener the value is only stored, and getLatestLink still returns it.
            c_2.b_2 sink = uniLinkSink;
            if (sink != null) {
                sink.success(latestLink);
            }
        } else if ((type == null || n_2.y(type, "text", false, 2, null)) && m_2.a(action, "android.intent.action.SEND")) {
            // Shared text: only untyped or text/* SEND intents
            String stringExtra = intent.getStringExtra("android.intent.extra.TEXT");
            if (initialShareTextPending) {
                initialShareText = stringExtra;
                initialShareTextPending = false;
            }
            latestShareText = stringExtra;
            c_2.b_2 sink = shareTextSink;
            if (sink != null) {
                sink.success(stringExtra);
            }
        } else if (m_2.a(action, "com.dorratro.ttchat.action")) {
            String stringExtra = intent.getStringExtra("action_arg");
            ttActionText = stringExtra;
            Log.i("ReceiveIntentPlugin", "ttActionText" + ttActionText);
            c_2.b_2 sink = ttActionSink;
            if (sink != null) {
                sink.success(stringExtra);
            }

        } else if (m_2.a(action, "com.dorratro.ttchat.push")) {

            String url = intent.getStringExtra("url");
            if (url == null) {
                url = "";
            }

            String act_id = intent.getStringExtra("act_id");

            // A missing act_id becomes "-1" and every other missing extra becomes "". The map
            // therefore always holds all eight keys with non-null values.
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

            pushMap.put("url", url);
            pushMap.put("act_id", act_id);
            pushMap.put("task_id", task_id);
            pushMap.put("push_type", push_type);
            pushMap.put("opt_user", opt_user);
            pushMap.put("title", title);
            pushMap.put("body", body);
            pushMap.put("labels", labels);

            Log.i("ReceiveIntentPlugin", "pushMap" + pushMap);

            c_2.b_2 sink = pushSink;
            if (sink != null) {
                sink.success(pushMap);
            }
        }
    }

    public static final class Companion {

        public Companion() {
        }

        public Companion(g_2 marker) {
            this();
        }

        public static final void registerWith(Companion companion, k.a.e.a.b_2 messenger, ReceiveIntentPlugin plugin) {
            companion.setupChannels(messenger, plugin);
        }

        public final void setupChannels(k.a.e.a.b_2 messenger, ReceiveIntentPlugin plugin) {
            // Channel names are shared with the Dart side. The event channels' listen arguments
            // select the sink in onListen.
            new i_2(messenger, "receive_intent/messages").e(plugin);
            new c_2(messenger, "receive_intent/events-uni-link").d(plugin);
            new c_2(messenger, "receive_intent/events-share-text").d(plugin);
            new c_2(messenger, "receive_intent/tt-action").d(plugin);
        }
    }
}
