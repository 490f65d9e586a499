/*
 * Runs raw-byte gRPC calls for a caller that passes option maps, and relays the responses through
 * FlutterChannelSender. createChannel has to register a channelId first, and initCronet has to run
 * before any Cronet-transport channel is built. startCall then maps a ClientCall under its callId.
 * writeData sends request bytes, and closeCall or cancelCall end the call from the client side.
 * ClientCallListener runs on transport threads: it forwards headers, messages and trailers, asks
 * for the next streaming message, and drops the call's RequestRecord when the call closes.
 * Payloads pass through ByteArrayMarshaller as plain byte arrays, so message encoding is left to
 * the caller.
 */
package app.grpc

import android.content.Context
import app.log.Logger
import app.core.security.ssl.SslContextHelper
import com.google.common.io.BaseEncoding
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLSocketFactory
import io.grpc.ClientCall
import io.grpc.InsecureChannelCredentials
import io.grpc.ManagedChannel
import io.grpc.Metadata
import io.grpc.MethodDescriptor
import io.grpc.Status
import io.grpc.cronet.CronetChannelBuilder
import io.grpc.okhttp.OkHttpChannelBuilder
import io.grpc.okhttp.SslSocketFactoryChannelCredentials
import org.chromium.net.ExperimentalCronetEngine

/**
 * Per-call state is keyed by callId across these maps. startCall puts a call into exactly one of
 * the three call maps. A callId reused while an earlier entry is still mapped replaces that entry.
 * The maps are concurrent, because listener callbacks on transport threads use them too.
 */
object GrpcBridge {

    /**
     * Keyed by the caller-chosen channelId. createChannel returns early when the id is present, so
     * a later create with other options keeps the first channel.
     */
    private val channels = ConcurrentHashMap<Int, ManagedChannel>()
    private val unaryCalls = ConcurrentHashMap<Int, ClientCall<ByteArray, ByteArray>>()
    private val serverStreamCalls = ConcurrentHashMap<Int, ClientCall<ByteArray, ByteArray>>()
    private val bidiCalls = ConcurrentHashMap<Int, ClientCall<ByteArray, ByteArray>>()
    /**
     * Only writeData sets this, and only for bidi calls.
     */
    private val halfClosedCalls = ConcurrentHashMap<Int, Boolean>()
    /**
     * A RequestRecord per call holds byte counts, headers and timing. closeCall, cancelCall or
     * onClose removes it, whichever runs first, and the later ones log a fallback "not right"
     * string instead.
     */
    private val callInfos = ConcurrentHashMap<Int, RequestRecord>()
    /**
     * Read only when createChannel builds a Cronet channel, which throws
     * UninitializedPropertyAccessException if initCronet has not run. createChannel has no try, so
     * that exception reaches its caller.
     */
    private lateinit var engine: ExperimentalCronetEngine

    /**
     * Returns false when the channel is unknown or any later step throws. The channelId and callId
     * casts sit outside the try, so a missing or non-Int id throws to the caller instead.
     */
    fun startCall(options: Map<*, *>, callType: Int): Boolean {
        val channelId = options["channelId"] as Int
        val callId = options["callId"] as Int
        try {
            val channel = channels[channelId]
            if (channel == null) {
                return false
            }
            // For example "/pkg.Svc/Method" becomes "pkg.Svc/Method", the form that
            // setFullMethodName takes.
            val path = (options["path"] as String).removePrefix("/")
            val metadata = options["metadata"] as Map<String, String>
            val timeout = options["timeout"] as Int
            val headers = Metadata()
            for (key in metadata.keys) {
                // grpc-java rejects an ASCII-marshalled key ending in "-bin", so such a request
                // key makes startCall fail and return false.
                val metadataKey = Metadata.Key.of(key, Metadata.ASCII_STRING_MARSHALLER)
                headers.put(metadataKey, metadata[key])
            }
            // 1: server streaming, 2: bidi streaming, anything else: unary
            val clientMethodDescriptor = when (callType) {
                1 -> {
                    val method = MethodDescriptor
                        .newBuilder<ByteArray, ByteArray>()
                        .setType(MethodDescriptor.MethodType.SERVER_STREAMING)
                        .setFullMethodName(path)
                        .setRequestMarshaller(ByteArrayMarshaller)
                        .setResponseMarshaller(ByteArrayMarshaller)
                        .build()
                    val call = channel.newCall(
                        method,
                        GrpcOptions.buildCallOptions(options)
                    )
                    // start must come before request or sendMessage on a ClientCall, which is why
                    // the call is started before it is mapped or written to.
                    call.start(ClientCallListener(path, callId, true), headers)
                    // One message of credit is granted here. onMessage grants one more after each
                    // delivery, so streaming responses arrive one at a time.
                    call.request(1)
                    serverStreamCalls[callId] = call
                    method
                }
                2 -> {
                    val method = MethodDescriptor
                        .newBuilder<ByteArray, ByteArray>()
                        .setType(MethodDescriptor.MethodType.BIDI_STREAMING)
                        .setFullMethodName(path)
                        .setRequestMarshaller(ByteArrayMarshaller)
                        .setResponseMarshaller(ByteArrayMarshaller)
                        .build()
                    val call = channel.newCall(
                        method,
                        GrpcOptions.buildCallOptions(options)
                    )
                    call.start(ClientCallListener(path, callId, true), headers)
                    call.request(1)
                    bidiCalls[callId] = call
                    method
                }
                else -> {
                    val method = MethodDescriptor
                        .newBuilder<ByteArray, ByteArray>()
                        .setType(MethodDescriptor.MethodType.UNARY)
                        .setFullMethodName(path)
                        .setRequestMarshaller(ByteArrayMarshaller)
                        .setResponseMarshaller(ByteArrayMarshaller)
                        .build()
                    val call = channel.newCall(
                        method,
                        GrpcOptions.buildCallOptions(options)
                    )
                    call.start(ClientCallListener(path, callId, false), headers)
                    // onMessage looks up only the streaming maps, so this initial credit is all a
                    // unary call ever gets.
                    call.request(2)
                    unaryCalls[callId] = call
                    method
                }
            }
            // The record is written only after the call is started and mapped. The timeout value
            // is kept in the record alongside the method type.
            val startTime = Calendar.getInstance().time
            val methodType = clientMethodDescriptor.type
            callInfos[callId] = RequestRecord(channelId, path, callId, startTime, methodType, timeout)
            return true
        } catch (e: Exception) {
            // Which map was written is not tracked, so the callId is removed from all three call
            // maps and from callInfos.
            Logger.instance.error("GrpcCall", "start call channelId: $channelId, callId: $callId error: ", e)
            unaryCalls.remove(callId)
            serverStreamCalls.remove(callId)
            bidiCalls.remove(callId)
            callInfos.remove(callId)
            return false
        }
    }

    /**
     * Unary calls are dropped from unaryCalls after the first write, so a second write sends
     * nothing. Server-streaming entries stay mapped so the listener can keep reaching them. Bidi
     * calls are not passed to halfClose here.
     */
    fun writeData(callId: Int, data: ByteArray) {
        try {
            // The map is chosen by membership. A callId found in no call map sends nothing.
            if (unaryCalls.containsKey(callId)) {
                val call = unaryCalls[callId]
                call?.sendMessage(data)
                call?.halfClose()
                unaryCalls.remove(callId)
            } else if (serverStreamCalls.containsKey(callId)) {
                val call = serverStreamCalls[callId]
                call?.sendMessage(data)
                call?.halfClose()
            } else if (bidiCalls.containsKey(callId)) {
                bidiCalls[callId]?.sendMessage(data)
                halfClosedCalls[callId] = true
            }
            // Counts payload size, so a 128-byte message adds 128 to the record's sent total.
            callInfos[callId]?.addSendByteSize(data.size)
        } catch (e: Exception) {
            Logger.instance.error("GrpcCall", "writeData callId: $callId, error: ", e)
        }
    }

    /**
     * State is cleared in finally, so the callId is freed even if cancel throws. If the listener's
     * onClose runs after this, it finds no record and logs its fallback string.
     */
    fun cancelCall(callId: Int) {
        try {
            unaryCalls[callId]?.cancel("Cancelled by client.", null)
            serverStreamCalls[callId]?.cancel("Cancelled by client.", null)
            bidiCalls[callId]?.cancel("Cancelled by client.", null)
        } catch (e: Exception) {
            Logger.instance.error("GrpcCall", "cancel callId: $callId error: ", e)
        } finally {
            unaryCalls.remove(callId)
            serverStreamCalls.remove(callId)
            bidiCalls.remove(callId)
            halfClosedCalls.remove(callId)
            callInfos[callId]?.markEnd()
            val cancelDesc = callInfos[callId]?.describeCancel() ?: "cancelCall callId: $callId not right"
            Logger.instance.info("GrpcCall", cancelDesc)
            callInfos.remove(callId)
        }
    }

    /**
     * halfClose only ends the sending side. Because the finally block unmaps the call and drops
     * its record, a later onClose from the listener logs its fallback string.
     */
    fun closeCall(callId: Int) {
        try {
            // At most one branch runs, and only when isReady() returns true. The cleanup below runs
            // either way.
            if (unaryCalls[callId]?.isReady() == true) {
                unaryCalls[callId]?.halfClose()
            } else if (serverStreamCalls[callId]?.isReady() == true) {
                serverStreamCalls[callId]?.halfClose()
            } else if (bidiCalls[callId]?.isReady() == true) {
                bidiCalls[callId]?.halfClose()
            }
        } catch (e: Exception) {
            Logger.instance.error("GrpcCall", "close callId: $callId error: ", e)
        } finally {
            unaryCalls.remove(callId)
            serverStreamCalls.remove(callId)
            bidiCalls.remove(callId)
            halfClosedCalls.remove(callId)
            callInfos[callId]?.markEnd()
            val closeDesc = callInfos[callId]?.describeClose() ?: "close callId: $callId not right"
            Logger.instance.info("GrpcCall", closeDesc)
            callInfos.remove(callId)
        }
    }

    /**
     * Returns true, without comparing options, when channelId is already mapped. Every option is
     * cast without a try, so a missing or mistyped key throws to the caller.
     */
    fun createChannel(options: Map<*, *>): Boolean {
        val channelId = options["channelId"] as Int
        if (channels.containsKey(channelId)) {
            return true
        }
        val host = options["host"] as String
        val port = options["port"] as Int
        val transportCronet = options["transportCronet"] as Boolean
        val authority = options["authority"] as String
        val userAgent = options["userAgent"] as String
        val idleTimeoutSeconds = options["idleTimeout"] as Int
        val useTls = options["TLSEnable"] as Boolean

        // Built whatever the transport, but only the OkHttp builder receives these credentials.
        // The Cronet builder uses the engine instead.
        val credentials = if (useTls) {
            SslSocketFactoryChannelCredentials.create(createSocketFactory(options))
        } else {
            InsecureChannelCredentials.create()
        }
        val channelBuilder = if (transportCronet) {
            CronetChannelBuilder.forAddress(host, port, engine)
        } else {
            OkHttpChannelBuilder.forAddress(host, port, credentials)
        }

        // An empty authority or userAgent leaves the builder default in place.
        if (authority.isNotEmpty()) {
            channelBuilder.overrideAuthority(authority)
        }
        if (userAgent.isNotEmpty()) {
            channelBuilder.userAgent(userAgent)
        }
        // An idleTimeout of zero or below leaves the builder's own idle timeout unchanged.
        if (idleTimeoutSeconds > 0) {
            channelBuilder.idleTimeout(idleTimeoutSeconds.toLong(), TimeUnit.SECONDS)
        }

        // Read only for the log line. The retry policy itself travels in the service config from
        // GrpcOptions.buildServiceConfig.
        var maxAttempts: Number = 0
        val retryEnable = options["retryEnable"] as Boolean
        if (retryEnable) {
            maxAttempts = options["maxAttempts"] as Number
            channelBuilder.defaultServiceConfig(GrpcOptions.buildServiceConfig(options)).enableRetry()
        } else {
            channelBuilder.disableRetry()
        }
        val channel = channelBuilder.build()
        // The channel is stored only after build() succeeds.
        channels[channelId] = channel
        Logger.instance.info("GrpcCall", "create channelId: $channelId, host: $host, port: $port, retryEnable: $retryEnable, maxAttempts: $maxAttempts, transportCronet: $transportCronet")
        return true
    }

    /**
     * A client certificate is used only when both the key and the chain bytes are present. If
     * either is null, the platform default factory is returned.
     */
    private fun createSocketFactory(map: Map<*, *>): SSLSocketFactory {
        val clientPrivateKeyBytes = map["credentialsKey"] as ByteArray?
        val certificateChainBytes = map["certificatesChain"] as ByteArray?
        return if (clientPrivateKeyBytes != null && certificateChainBytes != null) {
            SslContextHelper.buildSslContext(null, certificateChainBytes.inputStream(), clientPrivateKeyBytes.inputStream()).socketFactory
        } else {
            SSLSocketFactory.getDefault() as SSLSocketFactory
        }
    }

    /**
     * Reassigning the engine affects only channels built afterwards. Channels already built were
     * handed the earlier engine.
     */
    fun initCronet(applicationContext: Context) {
        engine = ExperimentalCronetEngine
            .Builder(applicationContext)
            .enableHttp2(true)
            .enableQuic(true)
            .build()
    }

    /**
     * shutdown lets calls already running finish and refuses new ones. channelId is declared
     * inside the try, so the catch message cannot include it.
     */
    fun shutdownChannel(options: Map<*, *>) {
        try {
            val channelId = options["channelId"] as Int
            val channel = channels[channelId]
            if (channel != null) {
                channel.shutdown()
                // The entry is removed only after shutdown() returns. If it throws, the id stays
                // mapped and the error is logged.
                channels.remove(channelId)
            }
            Logger.instance.info("GrpcCall", "shutdown channelId: $channelId")
        } catch (e: Exception) {
            Logger.instance.error("GrpcCall", "shutdown channelId error", e)
        }
    }

    /**
     * shutdownNow cancels calls in flight. awaitTermination waits at most one second and its
     * boolean result is ignored, so the id is removed even if the channel has not terminated yet.
     */
    fun terminateChannel(options: Map<*, *>) {
        try {
            val channelId = options["channelId"] as Int
            val channel = channels[channelId]
            if (channel != null) {
                // The entry is removed only after awaitTermination returns. If it throws, the id
                // stays mapped.
                channel.shutdownNow().awaitTermination(1, TimeUnit.SECONDS)
                channels.remove(channelId)
            }
            Logger.instance.info("GrpcCall", "terminate channelId: $channelId")
        } catch (e: Exception) {
            Logger.instance.error("GrpcCall", "terminate channelId: ", e)
        }
    }

    /**
     * stream wraps the array as it is, and parse returns an empty array for a null stream.
     */
    object ByteArrayMarshaller : MethodDescriptor.Marshaller<ByteArray> {
        override fun stream(value: ByteArray): InputStream {
            return ByteArrayInputStream(value)
        }
        override fun parse(stream: InputStream?): ByteArray {
            return stream?.readBytes() ?: ByteArray(0)
        }
    }

    /**
     * path is used only in log messages. callId routes every callback to the matching map entries
     * and to the sender.
     */
    class ClientCallListener(
        private val path: String,
        private val callId: Int,
        private val streaming: Boolean
    ) : ClientCall.Listener<ByteArray>() {

        /**
         * Keys ending in "-bin" carry arbitrary bytes, so they are read with the binary marshaller
         * and sent base64-encoded. Other keys are read as ASCII. For a repeated key, get returns
         * the last value. A key that fails is logged and skipped, and the loop goes on to the
         * rest.
         */
        override fun onHeaders(headers: Metadata?) {
            val metadata = HashMap<String, String>()
            if (headers != null) {
                for (key in headers.keys()) {
                    try {
                        if (key.endsWith("-bin")) {
                            metadata[key] = BaseEncoding.base64().encode(headers.get(Metadata.Key.of(key, Metadata.BINARY_BYTE_MARSHALLER)) as ByteArray) ?: ""
                        } else {
                            metadata[key] = headers.get(Metadata.Key.of(key, Metadata.ASCII_STRING_MARSHALLER)) ?: ""
                        }
                    } catch (e: Exception) {
                        Logger.instance.warn("GrpcCall", "call response headers warning path: $path , callId: $callId , error: $e")
                    }
                }
            }
            // The record gets the raw headers, even if they are null, while the sender gets the
            // decoded map, which is empty when the headers are null.
            callInfos[callId]?.setHeaders(headers)
            FlutterChannelSender.sendHeaders(callId, metadata)
        }

        /**
         * A null message is sent as an empty array and counted as 0 bytes.
         */
        override fun onMessage(message: ByteArray?) {
            FlutterChannelSender.sendMessage(callId, message ?: ByteArray(0))
            callInfos[callId]?.addReceiveByteSize(message?.size ?: 0)
            // Each lookup is by callId, so once close or cancel removes the entry, no further request(1)
            // is issued.
            serverStreamCalls[callId]?.request(1)
            bidiCalls[callId]?.request(1)
        }

        /**
         * Trailers are decoded the same way as in onHeaders. A null status is sent as code 0 with
         * an empty description, while, for example, a cancelled call sends code 1.
         */
        override fun onClose(status: Status?, trailerMetadata: Metadata?) {
            val trailers = HashMap<String, String>()
            if (trailerMetadata != null) {
                for (key in trailerMetadata.keys()) {
                    try {
                        if (key.endsWith("-bin")) {
                            trailers[key] = BaseEncoding.base64().encode(trailerMetadata.get(Metadata.Key.of(key, Metadata.BINARY_BYTE_MARSHALLER)) as ByteArray) ?: ""
                        } else {
                            trailers[key] = trailerMetadata.get(Metadata.Key.of(key, Metadata.ASCII_STRING_MARSHALLER)) ?: ""
                        }
                    } catch (e: Exception) {
                        Logger.instance.warn("GrpcCall", "call response onClose warning path: $path , callId: $callId , error: $e")
                    }
                }
            }
            FlutterChannelSender.sendTrailers(callId, trailers, status?.code?.value() ?: 0, status?.description ?: "")

            // The call maps are left alone here, so a finished streaming call stays mapped until
            // closeCall or cancelCall, and only its record is removed.
            callInfos[callId]?.complete(status, trailerMetadata)
            val closeDesc = callInfos[callId]?.describe() ?: "onClose callId: $callId not right"
            Logger.instance.info("GrpcCall", closeDesc)
            callInfos.remove(callId)
        }

    }

}
