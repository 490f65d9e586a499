/*
 * Flutter plugin that answers calls on the "bylink_flutter" method channel. Attaching to the
 * engine creates the channel and registers this object as its handler, and detaching unregisters
 * it. The only method handled is getPlatformVersion, which replies with "Android " followed by the
 * OS release string.
 */
package flutter.plugin;

import android.os.Build;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Intrinsics;

public final class BylinkFlutterPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkParameterIsNotNull(flutterPluginBinding, "flutterPluginBinding");
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "bylink_flutter");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkParameterIsNotNull(binding, "binding");
        // Needs onAttachedToEngine to have run first, since that is where channel gets assigned.
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkParameterIsNotNull(call, "call");
        Intrinsics.checkParameterIsNotNull(result, "result");
        if (Intrinsics.areEqual(call.method, "getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else {
            // Any other method name gets the standard not-implemented reply on the Dart side.
            result.notImplemented();
        }
    }
}
