/*
 * Answers Flutter method calls about the app's distribution channel and its AppsFlyer attribution.
 * handleCall routes each call by name to one of four reply methods. The two readers take the
 * channel from the APK through WalleChannelReader, and the two setters push values into the shared
 * AppsFlyerLib instance. The object keeps no state, and each method works with the application
 * context rather than the caller's.
 */
package app.channel

import android.content.Context
import android.util.Log
import com.appsflyer.AppsFlyerLib
import com.meituan.android.walle.WalleChannelReader
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * MethodCall and Result processing
 */
object ChannelHandler {
    fun handleCall(call: MethodCall, result: MethodChannel.Result, context: Context) {
        // Any other method name falls through to notImplemented, which Dart sees as a
        // MissingPluginException.
        if (call.method == "getAppChannelInfo") replyAppChannelInfo(call, result, context)
        else if (call.method == "getAppChannel") replyAppChannel(call, result, context)
        else if (call.method == "setChannelForAppsflyer") setChannelForAppsflyer(call, result, context)
        else if (call.method == "setPreinstallName") setPreinstallName(call, result, context)
        else result.notImplemented()
    }

    fun replyAppChannel(call: MethodCall, result: MethodChannel.Result, context: Context) {
        val appContext = context.applicationContext
        val channel = WalleChannelReader.getChannel(appContext)
        if (channel != null) {
            result.success(channel)
        } else {
            result.success(null)
        }
    }
    
    fun replyAppChannelInfo(call: MethodCall, result: MethodChannel.Result, context: Context) {
        val appContext = context.applicationContext
        val channelInfo = WalleChannelReader.getChannelInfoMap(appContext)
        if (channelInfo != null) {
            result.success(channelInfo)
        } else {
            result.success(null)
        }
    }

    fun setChannelForAppsflyer(call: MethodCall, result: MethodChannel.Result, context: Context) {
        val appContext = context.applicationContext
        // A String argument takes precedence; a null or non-String argument falls back to the
        // channel read from the APK, and that same value is both handed to AppsFlyer and sent
        // back.
        val channel = (call.arguments as? String) ?: WalleChannelReader.getChannel(appContext)
        AppsFlyerLib.getInstance().setOutOfStore(channel)
        if (channel != null) {
            result.success(channel)
        } else {
            result.success(null)
        }
    }

    fun setPreinstallName(call: MethodCall, result: MethodChannel.Result, context: Context) {
        try {
            // A null or non-map argument throws at this cast and is answered through the catch
            // below as an error.
            val arguments = call.arguments as Map<String, String?>
            // A missing mediaSource becomes an empty string, while campaign and siteId may stay
            // null.
            val mediaSource = arguments["mediaSource"] ?: ""
            val campaign = arguments["campaign"]
            val siteId = arguments["siteId"]
            AppsFlyerLib.getInstance().setPreinstallAttribution(mediaSource, campaign, siteId)
            result.success(null)
        } catch (e: Exception) {
            Log.d("ChannelMethod", "setPreinstallName error => ${e}")
            result.error("setPreinstallName error", e.localizedMessage, e.toString())
        }
    }

}
