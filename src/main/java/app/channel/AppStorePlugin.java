/*
 * Registers a Flutter method channel named "app_store_channel" and forwards every incoming call,
 * together with the stored application context, to ChannelHandler.INSTANCE. onAttachedToEngine
 * must run before any call arrives, because it sets both the context and the channel. Detaching
 * removes the handler but keeps the channel object.
 */
package app.channel;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class AppStorePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
   public Context applicationContext;
   public MethodChannel channel;

  @Override
  public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    Context context = flutterPluginBinding.getApplicationContext();
    applicationContext = context;

    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "app_store_channel");
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    ChannelHandler.INSTANCE.handleCall(call, result, applicationContext);
  }
}
