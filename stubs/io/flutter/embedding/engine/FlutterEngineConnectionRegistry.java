// Stand-in for Flutter's embedding: FlutterEngineConnectionRegistry, the engine's plugins and their activity attachment.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityControlSurface;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.view.TextureRegistry;

/**
 * Handles only FlutterPlugin and ActivityAware plugins; unlike Flutter's registry it has no
 * service, broadcast-receiver or content-provider awareness, never sends the config-change detach
 * and reattach callbacks, and its activity binding offers no activity-result or permission
 * listeners.
 */
public class FlutterEngineConnectionRegistry implements PluginRegistry, ActivityControlSurface {
    private static final String TAG = "FlutterEngineCxnRegstry";

    private final FlutterEngine flutterEngine;
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;
    private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private final Map<Class<? extends FlutterPlugin>, ActivityAware> activityAwarePlugins = new LinkedHashMap<>();
    private FlutterEngineActivityPluginBinding activityPluginBinding;

    FlutterEngineConnectionRegistry(Context appContext, FlutterEngine flutterEngine) {
        this.flutterEngine = flutterEngine;
        this.pluginBinding = new FlutterPlugin.FlutterPluginBinding(
                appContext,
                flutterEngine,
                flutterEngine.getDartExecutor(),
                new TextureRegistry() {},
                flutterEngine.getPlatformViewsController().getRegistry(),
                new DefaultFlutterAssets());
    }

    @Override
    public void add(FlutterPlugin plugin) {
        if (has(plugin.getClass())) {
            Log.w(TAG, "Attempted to register plugin (" + plugin + ") but it was already registered with this FlutterEngine (" + flutterEngine + ").");
            return;
        }
        Log.v(TAG, "Adding plugin: " + plugin.getClass().getName());
        plugins.put(plugin.getClass(), plugin);
        plugin.onAttachedToEngine(pluginBinding);
        if (plugin instanceof ActivityAware) {
            ActivityAware activityAware = (ActivityAware) plugin;
            activityAwarePlugins.put(plugin.getClass(), activityAware);
            if (activityPluginBinding != null) {
                activityAware.onAttachedToActivity(activityPluginBinding);
            }
        }
    }

    @Override
    public boolean has(Class<? extends FlutterPlugin> pluginClass) {
        return plugins.containsKey(pluginClass);
    }

    @Override
    public FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass) {
        return plugins.get(pluginClass);
    }

    @Override
    public void remove(Class<? extends FlutterPlugin> pluginClass) {
        FlutterPlugin plugin = plugins.get(pluginClass);
        if (plugin == null) {
            return;
        }
        if (plugin instanceof ActivityAware) {
            if (activityPluginBinding != null) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
            activityAwarePlugins.remove(pluginClass);
        }
        plugin.onDetachedFromEngine(pluginBinding);
        plugins.remove(pluginClass);
    }

    @Override
    public void removeAll() {
        for (Class<? extends FlutterPlugin> pluginClass : new ArrayList<>(plugins.keySet())) {
            remove(pluginClass);
        }
    }

    void destroy() {
        detachFromActivity();
        removeAll();
    }

    @Override
    public void attachToActivity(Activity activity) {
        if (activityPluginBinding != null) {
            detachFromActivity();
        }
        // Flutter's registry also attaches the platform views controller to the activity at this
        // point, and detaches it later; this stub does neither.
        activityPluginBinding = new FlutterEngineActivityPluginBinding(activity);
        for (ActivityAware activityAware : new ArrayList<>(activityAwarePlugins.values())) {
            activityAware.onAttachedToActivity(activityPluginBinding);
        }
    }

    @Override
    public void detachFromActivity() {
        if (activityPluginBinding == null) {
            return;
        }
        for (ActivityAware activityAware : new ArrayList<>(activityAwarePlugins.values())) {
            activityAware.onDetachedFromActivity();
        }
        activityPluginBinding = null;
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        if (activityPluginBinding == null) {
            Log.e(TAG, "Attempted to notify ActivityAware plugins of onNewIntent, but no Activity was attached.");
            return false;
        }
        return activityPluginBinding.onNewIntent(intent);
    }

    private static class DefaultFlutterAssets implements FlutterPlugin.FlutterAssets {
        @Override
        public String getAssetFilePathByName(String assetFileName) {
            // The assets folder is fixed here, while Flutter's loader can take its name from the
            // app's settings.
            return "flutter_assets" + File.separator + assetFileName;
        }

        @Override
        public String getAssetFilePathByName(String assetFileName, String packageName) {
            return getAssetFilePathByName("packages" + File.separator + packageName + File.separator + assetFileName);
        }

        @Override
        public String getAssetFilePathBySubpath(String assetSubpath) {
            return getAssetFilePathByName(assetSubpath);
        }

        @Override
        public String getAssetFilePathBySubpath(String assetSubpath, String packageName) {
            return getAssetFilePathByName(assetSubpath, packageName);
        }
    }

    private static class FlutterEngineActivityPluginBinding implements ActivityPluginBinding {
        private final Activity activity;
        private final Set<io.flutter.plugin.common.PluginRegistry.NewIntentListener> onNewIntentListeners = new HashSet<>();

        FlutterEngineActivityPluginBinding(Activity activity) {
            this.activity = activity;
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public void addOnNewIntentListener(io.flutter.plugin.common.PluginRegistry.NewIntentListener listener) {
            onNewIntentListeners.add(listener);
        }

        @Override
        public void removeOnNewIntentListener(io.flutter.plugin.common.PluginRegistry.NewIntentListener listener) {
            onNewIntentListeners.remove(listener);
        }

        boolean onNewIntent(Intent intent) {
            boolean didConsumeIntent = false;
            for (io.flutter.plugin.common.PluginRegistry.NewIntentListener listener : new HashSet<>(onNewIntentListeners)) {
                didConsumeIntent = listener.onNewIntent(intent) || didConsumeIntent;
            }
            return didConsumeIntent;
        }
    }
}
