/*
 * Registers the app's Android plugins with one FlutterEngine in a fixed order. Each plugin gets
 * its own try/catch block, so a failure in one constructor or registration is logged and the
 * remaining plugins still register. The method returns normally even if some registrations fail,
 * and those failures appear only in the log.
 */
package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Adds every plugin of the app to the engine; FlutterActivity.configureFlutterEngine calls it.
 * (Flutter's tool writes this file in a real build.)
 */
public final class GeneratedPluginRegistrant {
    /**
     * Log tag used by every catch block below. Log.e receives the exception as its third argument,
     * so the stack trace is logged along with the message.
     */
    private static final String TAG = "GeneratedPluginRegistrant";

    /**
     * Builds a new instance of each plugin class on every call, so calling this for two engines
     * gives each engine its own plugin objects. Nothing is returned, and no exception escapes, so
     * callers cannot tell from the call whether any plugin failed.
     */
    public static void registerWith(FlutterEngine flutterEngine) {
        // Each add finishes before the next try starts, so plugins join the engine in the order
        // they are written here.
        try {
            // An exception from the constructor or from getPlugins().add lands in the catch below;
            // the engine then carries on without this plugin.
            flutterEngine.getPlugins().add(new app.apm.memory.MemoryPlugin());
        } catch (Exception e) {
            // The message gives both the plugin's package name and its class, so a single log line
            // identifies which registration failed.
            Log.e(TAG, "Error registering plugin apm, app.apm.memory.MemoryPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new app.channel.AppStorePlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin app_store_channel, app.channel.AppStorePlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new app.floatball.FloatingBallPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin ttchat_floating_ball, app.floatball.FloatingBallPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new app.foreground.ForegroundServicePlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin foreground_service, app.foreground.ForegroundServicePlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new app.grpc.GrpcPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin grpc_plugin, app.grpc.GrpcPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new app.intent.ReceiveIntentPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin receive_intent, app.intent.ReceiveIntentPlugin", e);
        }
        try {
            // Comes from the same app.intent package as the previous plugin but is registered on
            // its own, so a failure in either one leaves the other registered.
            flutterEngine.getPlugins().add(new app.intent.AppIntentPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin flutter_app_intent, app.intent.AppIntentPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new app.media.model.MediaPickerPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin media_picker, app.media.model.MediaPickerPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new app.push.analytic.xm.XmPushAnalyticPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin push_message_analytic, app.push.analytic.xm.XmPushAnalyticPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new app.screen.ResolutionPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin ttchat_analytic, app.screen.ResolutionPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new app.shell.MultiOpenCheckPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin multi_open_check, app.shell.MultiOpenCheckPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new app.syslocale.SysLocalePlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin sys_locale, app.syslocale.SysLocalePlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new app.usage.UsageStatsPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin usage_stats, app.usage.UsageStatsPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new app.vap.VapPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin vap_plugin, app.vap.VapPlugin", e);
        }
        try {
            // Plugins from packages outside app.* follow here and go through the same pattern:
            // construct, add, log on failure.
            flutterEngine.getPlugins().add(new com.calbetor.tracking.TrackerPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin skyengine_flutter_sdk, com.calbetor.tracking.TrackerPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new flutter.plugin.BylinkFlutterPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin bylink_flutter, flutter.plugin.BylinkFlutterPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new flutter.wakelock.WakelockPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin wakelock, flutter.wakelock.WakelockPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new game.flutter.MiniGamePlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin gameplugin, game.flutter.MiniGamePlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new logger.plugin.LoggerPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin loggerplugin, logger.plugin.LoggerPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new plugin.openapp.OpenAppPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin openapp, plugin.openapp.OpenAppPlugin", e);
        }
        try {
            // Last registration; once it succeeds or is logged, registerWith returns.
            flutterEngine.getPlugins().add(new sky.engine.plugin.SkyEnginePlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin sky_engine_sdk, sky.engine.plugin.SkyEnginePlugin", e);
        }
    }
}
