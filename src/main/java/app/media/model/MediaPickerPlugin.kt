/*
 * Exposes an audio library scan to Flutter over a method channel. Attaching to the engine
 * registers this class as the channel's handler, and attaching to an activity hands the
 * application to MediaScanner, whose media store query returns an empty list until that has
 * happened. A getAudioMedia call runs a fresh MusicScanCollector and answers with its items as one
 * JSON string, while other calls get a version string or notImplemented.
 */
package app.media.model

import android.os.Build
import app.log.Logger
import app.media.scan.MusicScanCollector
import com.google.gson.Gson
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MediaPickerPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {

    /**
     * Assigned only in onAttachedToEngine, so onDetachedFromEngine relies on that having run
     * first.
     */
    private lateinit var channel: MethodChannel

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // Until this runs, MediaScanner has no application, so a getAudioMedia scan returns no
        // media store items.
        MediaScanner.setApplication(binding.activity.application)
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.dorratro/media_picker")
        channel.setMethodCallHandler(this);
    }

    override fun onDetachedFromActivity() {
        Logger.instance.debug(TAG, "onDetachedFromActivity")
    }

    override fun onDetachedFromActivityForConfigChanges() {
        Logger.instance.debug(TAG, "onDetachedFromActivityForConfigChanges")
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Clearing the handler stops later channel calls from reaching this plugin instance.
        channel.setMethodCallHandler(null);
    }


    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "getPlatformVersion" -> result.success("Android ${Build.VERSION.RELEASE}")
            "getAudioMedia" -> {
                // Each request builds its own collector, so concurrent requests do not share one
                // item map; the callback fires once with the sorted list.
                MusicScanCollector { list ->
                    // Serialised on the scanning thread, delivered on the main thread
                    val toJson = Gson().toJson(list);
                    // A Flutter Result has to be answered on the platform main thread, hence the
                    // switch to Dispatchers.Main.
                    CoroutineScope(Dispatchers.Main).launch {
                        result.success(toJson)
                    } } .execute();
            }
            else -> result.notImplemented()
        }
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        Logger.instance.debug(TAG, "onReattachedToActivityForConfigChanges ")
    }

    companion object {
        private const val TAG = "media_picker_plugin"
    }
}
