/*
 * Pushes gRPC call events to Flutter as channel method calls, and each payload is a list that
 * starts with the call id. setChannel must run before any send. Otherwise the lateinit access
 * throws inside the launched coroutine. Sends go through BackgroundLauncher.scope's own context.
 */
package app.grpc

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.launch

object FlutterChannelSender {
    private lateinit var channel: MethodChannel

    private fun dispatchCall(method: String, args: Any) {
        BackgroundLauncher.scope.launch {
            channel.invokeMethod(method, args)
        }
    }

    fun sendHeaders(callId: Int, headers: Map<String, String>) {
        dispatchCall("didReceiveHeaders", listOf(callId, headers))
    }

    fun sendMessage(callId: Int, data: ByteArray) {
        dispatchCall("didReceiveMessage", listOf(callId, data))
    }
    
    fun sendTrailers(callId: Int, trailers: Map<String, String>, status: Int, errorMessage: String) {
        dispatchCall(
            "didReceiveTrailers",
            listOf(callId, trailers, status, errorMessage),
        )
    }

    fun setChannel(channel: MethodChannel) {
        this.channel = channel
    }
}
