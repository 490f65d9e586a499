/*
 * Answers four device-environment checks from Dart over the "multi_open_check" method channel:
 * root status, emulator detection, whether the app's files directory lies outside the primary
 * user's data path, and whether a shared media entry holds a different device id. The handler is
 * registered when the engine attaches. The activity context is set on activity attach and cleared
 * on detach, so context-based checks see no context in between.
 */
package app.shell

import android.content.Context
import android.net.Uri
import android.util.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File

class MultiOpenCheckPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    lateinit var channel: MethodChannel
    var activity: Context?  = null



    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "multi_open_check")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "isRoot" -> {
                result.success(isRoot())
            }
            "doubleOpenByFileDir" -> {
                result.success(isDoubleOpen())
            }
            "checkCommonDir"->{
                // The arguments must be a list whose first element is a String, otherwise the
                // casts throw before any result is sent.
                val id = (call.arguments as List<*>)[0] as String
                Log.i("MultiOpenCheckPlugin", "onMethodCall: ${call.arguments}")
                result.success(checkCommonDir(id))
            }
            "isEmulator" -> {
                result.success(isEmulator())
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    // Stores the device id in a shared media entry on first run; later runs report
    // true when the stored id differs from the current one.
    fun checkCommonDir(deviceId: String?): Boolean {
        if(deviceId.isNullOrEmpty())return false
        var mediaUri: Uri? = null
        // With no attached activity there is no context to query, so the check reports false.
        val ctx = activity ?: return false
        mediaUri = MediaStoreHelper.findAudioUri(ctx, "System-888")
        // A found entry whose path no longer exists as a file is treated as absent, so it gets
        // rewritten below.
        if(mediaUri!=null && !File(mediaUri.path!!).exists()){
            mediaUri = null
        }
        if(mediaUri==null){
            // On the first run the id is only stored, and false is returned because there is
            // nothing to compare yet.
            MediaStoreHelper.writeContent(ctx,"System-888", deviceId)
            return false
        }
        val res = MediaStoreHelper.readText(ctx, mediaUri)
        Log.i("MultiOpenCheckPlugin", "checkCommonDir: res:$res, deviceId:$deviceId")
        // An empty read counts as no mismatch rather than a different id.
        if(res.isEmpty())return false
        if(res!=deviceId) return true
        return false
    }


    // A files dir outside the primary user's data path indicates a cloned/dual app.
    fun isDoubleOpen(): Boolean {
        val pkgName = activity?.applicationInfo?.packageName
        val fileDir = activity?.filesDir?.path
        // For example, /data/user/10/pkg/files does not contain /data/user/0/pkg, so this returns
        // true; a missing activity leaves fileDir null and the result false.
        if(fileDir!=null && !fileDir.contains("/data/user/0/$pkgName")){
            Log.i("MultiOpenCheckPlugin", "doubleOpen true fileDir: $fileDir,pkgName:$pkgName")
            return true
        }
        Log.i("MultiOpenCheckPlugin", "doubleOpen false fileDir: $fileDir,pkgName:$pkgName")
        return false
    }


    fun isEmulator():Boolean{
        val detector = EmulatorDetector
        // The activity passed here may be null; the callback only logs the detector's info.
        val isEmulator = detector.detect(activity) {
            Log.d("MultiOpenCheckPlugin", "Emulator Info: $it")
        }
        return isEmulator
    }

    fun isRoot():Boolean{
        return RootDetector.isRooted()
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is removed; the activity field is cleared separately in
        // onDetachedFromActivity.
        channel.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {

    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {

    }

    override fun onDetachedFromActivity() {
        activity = null
    }


}
