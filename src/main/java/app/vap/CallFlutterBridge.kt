/*
 * Lets native code call methods on the Dart side and get the reply through a plain callback. The
 * channel must be assigned before the first callFlutter; otherwise reading the lateinit property
 * throws.
 */
package app.vap

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.launch

object CallFlutterBridge {
    lateinit var channel: MethodChannel

    /**
     * Errors and notImplemented reach the callback as null, so the caller always gets an answer.
     */
    abstract class ResultCallback(private val callback: ((Any?) -> Unit)?) : MethodChannel.Result {
        override fun success(result: Any?) {
            callback?.invoke(result)
        }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            callback?.invoke(null)
        }

        override fun notImplemented() {
            callback?.invoke(null)
        }
    }

    fun callFlutter(method: String, arguments: Any?, callback: ((Any?) -> Unit)?) {
        CoroutineLauncher.scope.launch {
            // A null callback is allowed, in which case the reply is dropped.
            channel.invokeMethod(method, arguments, CallFlutterCallback(callback))
        }
    }
}
