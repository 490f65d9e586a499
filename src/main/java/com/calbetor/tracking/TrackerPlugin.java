/*
 * Bridges Dart method calls to an analytics event client. "initSdk" builds an SdkConfig and
 * EventClient, "setToken" attaches a bearer authorization header, and "track" wraps protobuf bytes
 * in an Any and hands it to the client. Calls arrive on one channel; the second channel only sends
 * "onTokenExpired" back to Dart when an upload response carries error code 401. initSdk must run
 * first: setToken before it throws and is reported as error 106, while track before it drops the
 * event and still reports success.
 */
package com.calbetor.tracking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.protobuf.Any;
import com.google.protobuf.ByteString;
import analytics.events.EventClient;
import app.events.upload.UploadListener;
import app.settings.SdkConfig;

import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

public final class TrackerPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Receives the calls from Dart. tokenChannel never gets a handler and is used only to call
     * into Dart.
     */
    public MethodChannel channel;
    public MethodChannel tokenChannel;
    /**
     * Set in onAttachedToEngine; initSdk fails with error 102 if it is still unset.
     */
    public Context context;
    public SdkConfig trackerConfig;
    public EventClient tracker;
    /**
     * The same name and prefix build the header in setToken and are stripped back off in
     * onResponse, so "Bearer abc" is reported to Dart as "abc".
     */
    public final String authHeaderName = "Authorization";
    public final String bearerPrefix = "Bearer ";

    public TrackerPlugin() {    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "flutterPluginBinding");
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "skyengine_flutter_sdk");
        tokenChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "skyengine_flutter_sdk2");
        Context applicationContext = flutterPluginBinding.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "flutterPluginBinding.applicationContext");

        context = applicationContext;
        // Only the inbound channel is wired to onMethodCall.
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        channel.setMethodCallHandler(null);

    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(result, "result");
        boolean missing;
        String method = call.method;
        if(method != null) {
            // Each case value is matched by hash first and then confirmed with equals. A name that
            // only shares the hash breaks out and ends in notImplemented.
            switch(method.hashCode()) {
                case 1405254327:
                    if(method.equals("setToken")) {
                        try {
                            String oauthToken = call.argument("oauthToken");
                            // A null or empty token is answered with error 105 and no details, and
                            // the client is left unchanged.
                            missing = oauthToken == null || oauthToken.length() == 0;
                            if(missing) {
                                result.error("105", "参数错误", null);
                                return;
                            }
                            // setToken throws when initSdk has not run, which the catch turns into
                            // error 106 with the exception as details.
                            this.setToken(oauthToken);
                            result.success(null);
                            return;
                        } catch (Exception e) {
                            result.error("106", "method error", e);
                            return;
                        }
                    }
                    break;
                case 110621003:
                    if(method.equals("track")) {
                        try {
                            byte[] bytes = call.argument("bytes");
                            if(bytes == null) {
                                // The bytes check and the typeUrl check both report code 103, so
                                // only the message tells them apart.
                                result.error("103", "bytes 参数错误", null);
                                return;
                            }
                            String typeUrl = call.argument("typeUrl");
                            missing = typeUrl == null || typeUrl.length() == 0;
                            if(missing) {
                                result.error("103", "typeUrl 参数错误", null);
                                return;
                            }
                            // The payload is copied into an immutable ByteString before it is
                            // wrapped.
                            ByteString value = ByteString.copyFrom(bytes);
                            Intrinsics.checkNotNullExpressionValue(value, "copyFrom(bytes)");
                            this.trackEvent(typeUrl, value);
                            result.success(null);
                            return;
                        } catch (Exception e) {
                            result.error("104", "method error", e);
                            return;
                        }
                    }
                    break;
                case 1948321034:
                    if(method.equals("initSdk")) {
                        try {
                            String projectId = call.argument("projectId");
                            String serverURL = call.argument("serverURL");
                            // A missing integer argument becomes -1 below, which initTracker
                            // treats like any non-positive value and leaves that setting at the
                            // SDK default.
                            Integer flushInterval = call.argument("flushInterval");
                            Integer sendDataSize = call.argument("sendDataSize");
                            Integer flushBulkSize = call.argument("flushBulkSize");
                            // projectId and serverURL must both be non-empty; if either is missing
                            // or empty, the call falls through to error 101.
                            boolean invalid = projectId == null || projectId.length() == 0;
                            if(!invalid) {
                                invalid = serverURL == null || serverURL.length() == 0;
                                if(!invalid) {
                                    Context ctx = context;
                                    if(ctx == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("context");
                                    }

                                    this.initTracker(ctx, projectId, serverURL, flushInterval != null?flushInterval.intValue():-1, sendDataSize != null?sendDataSize.intValue():-1, flushBulkSize != null?flushBulkSize.intValue():-1);
                                    result.success(null);
                                    return;
                                }
                            }

                            result.error("101", "参数错误", null);
                            return;
                        } catch (Exception e) {
                            result.error("102", "method error", e);
                            return;
                        }
                    }
                    break;
            }
        }

            // Reached for a null method, an unknown name, or a hash match whose equals check
            // fails.
            result.notImplemented();
    }

    /**
     * Every call builds a fresh config and client and replaces the fields, so a second initSdk
     * drops the plugin's reference to the earlier client.
     */
    public final void initTracker(final Context context, final String projectId, final String serverURL, final int flushInterval, final int sendDataSize, final int flushBulkSize) {
        trackerConfig = new SdkConfig();

        SdkConfig config;
        config = trackerConfig;
        if(config != null) {
            config.setAppKey(projectId);
        }

        config = trackerConfig;
        if(config != null) {
            config.setServerUrl(serverURL);
        }

        // Non-positive values keep the SDK defaults.
        if(flushInterval > 0) {
            config = trackerConfig;
            if(config != null) {
                config.setIntervalSeconds(flushInterval);
            }
        }
        if(sendDataSize > 0) {
            config = trackerConfig;
            if(config != null) {
                config.setPageSize(sendDataSize);
            }
        }
        if(flushBulkSize > 0) {
            config = trackerConfig;
            if(config != null) {
                config.setFlushBulkSize(flushBulkSize);
            }
        }
        // The client is created only after every setting is applied, so it sees the final
        // configuration.
        EventClient client = new EventClient(context, trackerConfig);
        client.setListener(new UploadListener() {

            @Override
            public void onResponse(int responseCode, Map<String, List<String>> headers, String info, Map<String, String> extraHeaders) {
                // Only the first value of the "errorcode" response header is checked, with a
                // case-sensitive match against "401". Any other code is ignored here.
                List<String> errorArray = headers != null?headers.get("errorcode"):null;
                boolean unauthorized = false;
                if(errorArray != null) {
                    String errorCode = CollectionsKt.firstOrNull(errorArray);
                    if(errorCode != null) {
                        unauthorized = StringsKt.equals(errorCode, "401", false);
                    }
                }

                if(unauthorized) {
                    // The expired token is read from the request's extra headers. If that header
                    // is absent, null is sent to Dart as the argument.
                    String token = extraHeaders != null?extraHeaders.get(TrackerPlugin.this.authHeaderName):null;
                    final String expiredToken = token != null? StringsKt.removePrefix(token, TrackerPlugin.this.bearerPrefix):null;
                    Log.i("Apm", "failed callback: " + info);
                    // Tell the Dart side on the main thread that the token has expired.
                    (new Handler(Looper.getMainLooper())).postDelayed(() -> tokenChannel.invokeMethod("onTokenExpired", expiredToken), 0L);
                }

            }
        });
        // The field is assigned only after the listener is attached.
        tracker = client;
    }

    /**
     * Builds two headers: the bearer token, and the project id that initTracker stored as the app
     * key. For token "t1" and project "p" they are Authorization "Bearer t1" and
     * X-CLIENT-PROJECT-ID "p".
     */
    public final void setToken(final String oauthToken) throws Exception {
        EventClient client = tracker;
        Map headers;
        if(client != null) {
            SdkConfig config = trackerConfig;
            if(config != null) {
                Pair[] pairs = new Pair[2];
                pairs[0] = TuplesKt.to(authHeaderName, bearerPrefix + oauthToken);
                config = trackerConfig;
                Intrinsics.checkNotNull(config);
                pairs[1] = TuplesKt.to("X-CLIENT-PROJECT-ID", config.getAppKey());
                headers = MapsKt.mapOf(pairs);
                boolean ready = true;
                client = tracker;
                // A missing or not-yet-ready client takes the flush branch. A ready client keeps
                // the headers as global properties instead.
                if(client == null || !client.isReady()) {
                    ready = false;
                }

                if(ready) {
                    client = tracker;
                    if(client != null) {
                        client.setGlobalProperties(headers);
                    }
                } else {
                    client = tracker;
                    if(client != null) {
                        client.flush(headers);
                    }
                }
                return;
            }
        }

        // Reached when initSdk has not built both the client and its config.
        throw new Exception("pbTrackerApi must init first");
    }

    public final void trackEvent(final String typeUrl, final ByteString event) {
        // The type URL and the raw bytes are packed into a protobuf Any, so the client receives
        // both the message type and its encoded body.
        Any payload = Any.newBuilder().setValue(event).setTypeUrl(typeUrl).build();
        EventClient client = tracker;
        if(client != null) {
            client.process(payload);
        }

        // Logged whether or not a client exists, so a null client in this line shows an event
        // dropped before initSdk.
        Log.i("Apm", "TrackEvent: " + payload + "， pbTrackerApi： " + tracker);
    }

}
