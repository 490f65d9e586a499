/*
 * Flutter plugin on the "ttchat_analytic" channel that reports the Android release and the
 * device's full screen size in pixels. The application context is captured at attach time and
 * later read by getResolution, so calls only work between onAttachedToEngine and
 * onDetachedFromEngine.
 */
package app.screen

import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class ResolutionPlugin: FlutterPlugin, MethodChannel.MethodCallHandler {
  private lateinit var channel : MethodChannel
  private lateinit var context: Context

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    context = flutterPluginBinding.applicationContext
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "ttchat_analytic")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    if (call.method == "getPlatformVersion") {
      // Replies with a string such as "Android 13", built from Build.VERSION.RELEASE.
      result.success("Android ${android.os.Build.VERSION.RELEASE}")
    } else if (call.method == "getResolution") {
      getResolution(call, result)
    } else {
      result.notImplemented()
    }
  }

    fun getResolution(call: MethodCall, result: MethodChannel.Result) {
        val wm = context.getSystemService("window") as WindowManager
        wm.defaultDisplay
        val display = wm.defaultDisplay

        // Real metrics include the system decorations such as the navigation bar.
        var metrics = DisplayMetrics()
        display.getRealMetrics(metrics)
        // Sent to Dart as a map, for example {width: 1080, height: 2400} on a portrait phone.
        val resolutionMap = HashMap<String, Int>()
        resolutionMap["width"] = metrics.widthPixels
        resolutionMap["height"] = metrics.heightPixels
        result.success(resolutionMap)
    }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Clearing the handler stops further calls from reaching this instance once the engine
    // detaches.
    channel.setMethodCallHandler(null)
  }
}
