package app.grpc;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Intrinsics;

/**
 * Flutter plugin that opens the "grpc_plugin" method channel and shares that channel with
 * FlutterChannelSender.
 */
public final class GrpcPlugin implements FlutterPlugin {

    public MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "flutterPluginBinding");
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "grpc_plugin");
        channel.setMethodCallHandler(FlutterCallHandler.INSTANCE);
        FlutterChannelSender.INSTANCE.setChannel(channel);
        GrpcBridge.INSTANCE.initCronet(flutterPluginBinding.getApplicationContext());
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        // Detaching only clears the call handler. FlutterChannelSender keeps its reference to the
        // channel.
        channel.setMethodCallHandler(null);
    }
}
