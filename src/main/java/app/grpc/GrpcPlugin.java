package app.grpc;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Intrinsics;

/**
 * Flutter plugin that opens the "grpc_plugin" method channel and shares that channel with
 * GrpcChannelHolder.
 */
public final class GrpcPlugin implements FlutterPlugin {

    public MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.f(flutterPluginBinding, "flutterPluginBinding");
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "grpc_plugin");
        channel.setMethodCallHandler(FlutterCallHandler.instance);
        GrpcChannelHolder.instance.setMethodChannel(channel);
        GrpcBridge.INSTANCE.initCronet(flutterPluginBinding.getApplicationContext());
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.f(binding, "binding");
        // Detaching only clears the call handler. GrpcChannelHolder keeps its reference to the
        // channel.
        channel.setMethodCallHandler(null);
    }
}
