/*
 * Handles Android-side calls from Dart by launching each one in CoroutineLauncher's scope on its
 * dispatcher, then answering on the main thread.
 */
package app.vap

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AndroidChannelHandler : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        CoroutineLauncher.scope.launch(CoroutineLauncher.INSTANCE.dispatcher) {
            onCall(call, result)
        }
    }

    suspend fun onCall(call: MethodCall, result: MethodChannel.Result) {
        var response: Any? = null
        // No method is handled here yet, so every call is answered with null.
        when (call.method) {
            else -> {}
        }
        // Flutter requires a Result to be answered on the platform main thread, whichever
        // dispatcher ran the work.
        withContext(Dispatchers.Main) {
            result.success(response)
        }
    }
}
