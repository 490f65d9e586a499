package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Adds every plugin of the app to the engine; FlutterActivity.configureFlutterEngine calls it.
 * (Flutter's tool writes this file in a real build.)
 */
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(FlutterEngine flutterEngine) {
        try {
            flutterEngine.getPlugins().add(new app.apm.memory.MemoryPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin apm, app.apm.memory.MemoryPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new app.floatball.FloatingBallPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin ttchat_floating_ball, app.floatball.FloatingBallPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new app.intent2.AppIntentPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin flutter_app_intent, app.intent2.AppIntentPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new app.screen.ResolutionPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin ttchat_analytic, app.screen.ResolutionPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new app.syslocale.SysLocalePlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin sys_locale, app.syslocale.SysLocalePlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new flutter.plugin.BylinkFlutterPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin bylink_flutter, flutter.plugin.BylinkFlutterPlugin", e);
        }
    }
}
