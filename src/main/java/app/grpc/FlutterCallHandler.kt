/*
 * Receives Flutter method-channel calls, decodes their arguments and forwards them to GrpcBridge
 * on a background dispatcher. Every call gets exactly one answer on the main thread. The answer is
 * success carrying the bridge's result for createChannel and startCall, and null for the other
 * methods, including unknown method names. It is an error carrying the method name and the
 * exception text when decoding or the bridge throws.
 */
package app.grpc

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object FlutterCallHandler : MethodChannel.MethodCallHandler {

    private suspend fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        var response: Any? = null
        when (call.method) {
            "terminateChannel" -> {
                // Missing arguments throw here, and so do arguments of the wrong type; onMethodCall
                // answers those with an error.
                val args = call.arguments<Map<String, Any>>()!!
                GrpcBridge.terminateChannel(args)
            }

            "createChannel" -> {
                val args = call.arguments<Map<String, Any>>()!!
                response = GrpcBridge.createChannel(args)
            }

            "shutdownChannel" -> {
                val args = call.arguments<Map<String, Any>>()!!
                GrpcBridge.shutdownChannel(args)
            }

            "startCall" -> {
                // Expects a list whose first element is a map and whose second is an Int. For
                // example, [{...}, 3] passes that map and 3 to startCall.
                val args = call.arguments<List<Any?>>()!!
                response = GrpcBridge.startCall(
                    args[0] as Map<*, *>,
                    args[1] as Int,
                )
            }

            "writeData" -> {
                val args = call.arguments<List<Any?>>()!!
                GrpcBridge.writeData(
                    args[0] as Int,
                    args[1] as ByteArray,
                )
            }

            "cancelCall" -> {
                // The id is read as Number and then converted, so it is accepted whether the codec
                // delivers it as an Int or as a Long.
                val callId = call.arguments<Number>()!!.toInt()
                GrpcBridge.cancelCall(callId)
            }

            "closeCall" -> {
                val callId = call.arguments<Number>()!!.toInt()
                GrpcBridge.closeCall(callId)
            }
        }
        // Flutter requires MethodChannel.Result to be answered on the platform main thread, so the
        // reply switches back there.
        withContext(Dispatchers.Main) { result.success(response) }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Bridge work runs here, off the main thread, and the reply comes back through
        // handleMethodCall or the catch below.
        BackgroundLauncher.scope.launch(BackgroundLauncher.instance.dispatcher) {
            try {
                handleMethodCall(call, result)
            } catch (e: Exception) {
                // Missing or mistyped arguments, or a bridge method that throws, answer with an error.
                withContext(Dispatchers.Main) { result.error(call.method, e.toString(), null) }
            }
        }
    }
}
