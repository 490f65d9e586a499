/*
 * Bridges JS bridge calls to Flutter. Each listed method name gets a handler that forwards the
 * call through FlutterModuleApi and blocks the calling thread until Flutter replies. The handler
 * launches the call on GameScope.scope and suspends on a continuation. FlutterResultCallback
 * resumes that continuation with the reply converted to RunClientResult. Method names from every
 * instance accumulate in a list shared through the companion object.
 */
package app.jsb.openapi

import android.os.Handler
import android.util.Log
import app.log.Logger
import bridge.jsb.JsbFunction
import bridge.jsb.JsbModule
import bridge.jsb.RunClientResult
import game.flutter.GameScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

abstract class JsbOpenApiModule(
    flutterApi: FlutterModuleApi,
    private val moduleName: String,
    private val secondModuleName: String,
    val methods: List<String>,
    val handler: Handler,
) : JsbModule() {
    init {
        for (method in methods) {
            handlers[method] = JsbMethodHandler(flutterApi, method, this@JsbOpenApiModule)
        }
        // registeredMethods lives in the companion object, so every constructed module appends to
        // the same list, and constructing the same module twice lists its methods twice.
        registeredMethods.addAll(methods)
    }

    override fun getModuleName() = moduleName

    override fun getSecondModuleName() = secondModuleName

    override fun log(content: String) {
        Logger.info("OpenApiJsbModule", content)
    }

    class JsbMethodHandler(
        private val flutterApi: FlutterModuleApi,
        private val methodName: String,
        val openApiJsbModule: JsbOpenApiModule
    ) : JsbFunction {
        override fun invoke(param: String, callbackId: Int, jsbDelegateParam: String): RunClientResult {
            var result: RunClientResult? = null
            // invoke returns only after FlutterResultCallback resumes the continuation. There is
            // no timeout here, so the thread waits as long as the reply takes.
            runBlocking {
                result = suspendCoroutine { continuation ->
                GameScope.scope.launch {
                    flutterApi.invokeMethod(
                        openApiJsbModule.moduleName,
                        openApiJsbModule.secondModuleName,
                        methodName,
                        callbackId.toLong(),
                        param,
                        jsbDelegateParam,
                        FlutterResultCallback(methodName, continuation)
                    )
                }
                }
            }
            Logger.debug("OpenApiJsbModule", "runClientFunction() called with: param = $param, callbackId = $callbackId, jsbDelegateParam = $jsbDelegateParam")
            Logger.debug("OpenApiJsbModule", "runClientFunction() called result: $result")
            return result ?: RunClientResult(0, "", "")
        }

        class FlutterResultCallback(
            private val methodName: String,
            private val continuation: Continuation<RunClientResult>
        ) : PigeonJsbMessages.ModuleFlutterApi.Reply<PigeonJsbMessages.CallResult> {
            override fun reply(t: PigeonJsbMessages.CallResult?) {
                onResult(t)
            }

            fun onResult(invokedResult: PigeonJsbMessages.CallResult?) {
                // A null reply becomes code 0 with a fixed message. For a non-null reply, the Long
                // code is narrowed with toInt, which truncates values outside the Int range.
                val runResult = if (invokedResult != null) {
                    RunClientResult(invokedResult.code.toInt(), invokedResult.errMsg, invokedResult.result)
                } else {
                    RunClientResult(0, "OPEN API DEFAULT RESULT", "")
                }
                Log.d("OpenApiJsbModule", "flutterApi.invokeMethod [$methodName] with result: $runResult")
                // The continuation from suspendCoroutine may be resumed only once, so a second
                // reply on the same callback would throw IllegalStateException.
                continuation.resume(runResult)
            }
        }
    }

    companion object {
        private val registeredMethods = mutableListOf<String>()
        fun getRegisteredMethods() = registeredMethods
    }
}
