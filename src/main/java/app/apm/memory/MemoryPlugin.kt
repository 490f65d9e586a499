/*
 * Answers the "getMemoryInfo" call on the "apm" channel with a map of memory figures in kilobytes.
 * Attaching to the engine creates the channel and stores the application context, which the system
 * reading needs, so no call can be served before attach. Each call takes fresh readings from
 * ActivityManager, Debug and the Java Runtime. Byte counts pass through toKilobytes, while PSS
 * values, which Android already reports in kilobytes, are only widened to Long.
 */
package app.apm.memory

import android.app.ActivityManager
import android.content.Context
import android.os.Debug
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler

class MemoryPlugin : FlutterPlugin, MethodCallHandler {
    lateinit var channel: MethodChannel
    lateinit var appContext: Context

    /// system memory info.[total][avail][threshold]
    val systemMemoryInfo: ActivityManager.MemoryInfo
        get() {
            val memoryInfo = ActivityManager.MemoryInfo()
            // Reading this before onAttachedToEngine throws, because the lateinit appContext is
            // not yet set.
            val activityManager = appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            activityManager.getMemoryInfo(memoryInfo)

            return memoryInfo
        }

    /// process memory info. [totalPss][nativePss]
    val processMemoryInfo: Debug.MemoryInfo
        get() {
            val memoryInfo = Debug.MemoryInfo()
            Debug.getMemoryInfo(memoryInfo)

            return memoryInfo
        }

    /// java runtime info. [total][max][free]
    val runtime: Runtime
        get() = Runtime.getRuntime()

    /**
     * Integer division truncates, so 1536 bytes gives 1 and anything under 1024 bytes gives 0.
     */
    fun toKilobytes(byte: Long): Long {
        return (byte / 1024)
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "apm")
        appContext = flutterPluginBinding.applicationContext
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is cleared; the channel and context stay assigned.
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "getMemoryInfo") {
            try {
                val systemMemoryInfo = this.systemMemoryInfo
                val processMemoryInfo = this.processMemoryInfo
                val runtime = this.runtime

                result.success(mapOf (
                    "totalMem" to toKilobytes(systemMemoryInfo.totalMem),
                    "availMem" to toKilobytes(systemMemoryInfo.availMem),
                    "threshold" to toKilobytes(systemMemoryInfo.threshold),

                    "totalPss" to processMemoryInfo.totalPss.toLong(),
                    "native" to processMemoryInfo.nativePss.toLong(),
                    //其他
                    "total" to toKilobytes(runtime.totalMemory()),
                    "max" to toKilobytes(runtime.maxMemory()),
                    "free" to toKilobytes(runtime.freeMemory())
                ))
            }catch (e: Throwable) {
                // Catching Throwable sends errors as well as exceptions to Dart, with code
                // "getMemory error" and the exception text as the message.
                result.error("getMemory error", e.toString(), null)
            }

        } else {
            // Any other method name is reported to Dart as not implemented.
            result.notImplemented()
        }
    }
}
