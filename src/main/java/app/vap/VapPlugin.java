/*
 * Flutter plugin that wires a "vap_plugin" method channel and registers the "VAPView" platform
 * view. onAttachedToEngine creates the channel, routes incoming calls to AndroidChannelHandler,
 * hands the channel to CallFlutterBridge, and stores the engine's view registry, textures and
 * assets. Each attach or reattach to an activity then registers the view factory with the stored
 * assets, so the engine attach must come first. Detaching from the engine removes the channel's
 * call handler.
 */
package app.vap;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.view.TextureRegistry;

import kotlin.jvm.internal.Intrinsics;

public final class VapPlugin implements FlutterPlugin, ActivityAware {
    /**
     * These fields stay null until onAttachedToEngine runs.
     */
    public MethodChannel channel;
    public PlatformViewRegistry registry;
    public FlutterPlugin.FlutterAssets assets;
    public TextureRegistry textures;

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        // Registers the factory again under the same view type on each reattach after a
        // configuration change.
        registerPlatformView();
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        registerPlatformView();
    }

    @Override
    public void onDetachedFromActivity() {
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "flutterPluginBinding");
        MethodChannel methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "vap_plugin");
        this.channel = methodChannel;
        if (methodChannel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("channel");
            methodChannel = null;
        }
        methodChannel.setMethodCallHandler(AndroidChannelHandler.INSTANCE);
        // CallFlutterBridge gets the same channel, so calls toward Dart share the handler's
        // channel.
        CallFlutterBridge.INSTANCE.setChannel(this.channel);
        PlatformViewRegistry platformViewRegistry = flutterPluginBinding.getPlatformViewRegistry();
        Intrinsics.checkNotNullExpressionValue(platformViewRegistry, "flutterPluginBinding.platformViewRegistry");
        this.registry = platformViewRegistry;
        TextureRegistry textureRegistry = flutterPluginBinding.getTextureRegistry();
        Intrinsics.checkNotNullExpressionValue(textureRegistry, "flutterPluginBinding.textureRegistry");
        this.textures = textureRegistry;
        FlutterPlugin.FlutterAssets flutterAssets = flutterPluginBinding.getFlutterAssets();
        Intrinsics.checkNotNullExpressionValue(flutterAssets, "flutterPluginBinding.flutterAssets");
        this.assets = flutterAssets;
    }

    /**
     * Needs onAttachedToEngine to have run; if registry or assets is still null,
     * throwUninitializedPropertyAccessException throws before anything is registered.
     */
    public final void registerPlatformView() {
        PlatformViewRegistry registry;
        FlutterPlugin.FlutterAssets assets;
        PlatformViewRegistry currentRegistry = this.registry;
        if (currentRegistry == null) {
            Intrinsics.throwUninitializedPropertyAccessException("registry");
            registry = null;
        } else {
            registry = currentRegistry;
        }
        FlutterPlugin.FlutterAssets currentAssets = this.assets;
        if (currentAssets == null) {
            Intrinsics.throwUninitializedPropertyAccessException("assets");
            assets = null;
        } else {
            assets = currentAssets;
        }
        // "VAPView" is the view type string that the Dart side must use to create this view.
        registry.registerViewFactory("VAPView", new VapViewFactory(assets));
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        // Throws if the plugin was never attached to an engine.
        MethodChannel methodChannel = this.channel;
        if (methodChannel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("channel");
            methodChannel = null;
        }
        // Undoes the setMethodCallHandler(AndroidChannelHandler.INSTANCE) call made in onAttachedToEngine, passing
        // null instead.
        methodChannel.setMethodCallHandler(null);
    }
}
