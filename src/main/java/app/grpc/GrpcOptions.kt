/*
 * Converts a loosely typed options map into gRPC call options and a retry service config.
 * buildCallOptions starts from the defaults and adds gzip compression and a deadline.
 * buildServiceConfig nests the retry fields under a single method config. Both cast map entries
 * directly, so a missing or wrongly typed key makes the call throw.
 */
package app.grpc

import io.grpc.CallOptions
import io.grpc.Codec
import java.util.concurrent.TimeUnit

object GrpcOptions {

    fun buildCallOptions(options: Map<*, *>): CallOptions {
        var callOptions = CallOptions.DEFAULT
        // A missing key yields null, and the non-null cast throws instead of falling back to a
        // default.
        val compressionGzip = options["compressionGzip"] as Boolean
        val timeout = options["timeout"] as Int
        if (compressionGzip) {
            callOptions = callOptions.withCompression(Codec.Gzip().messageEncoding)
        }
        // A zero or negative timeout leaves no deadline; a timeout of 5 sets a deadline 5 seconds
        // after this method runs, not when the call starts.
        if (timeout > 0) {
            callOptions = callOptions.withDeadlineAfter(timeout.toLong(), TimeUnit.SECONDS)
        }
        return callOptions
    }

    fun buildServiceConfig(options: Map<*, *>): Map<String, Any> {
        val maxAttempts = options["maxAttempts"] as Number
        val initialBackoff = options["initialBackoff"] as String
        val maxBackoff = options["maxBackoff"] as String
        val backoffMultiplier = options["backoffMultiplier"] as Number
        val retryableStatusCodes = options["retryableStatusCodes"] as Collection<*>
        // The values are copied into the nested gRPC retry-policy shape without validation, so the
        // backoff strings and status codes must already be in a form the channel accepts.
        return hashMapOf(
            "methodConfig" to listOf(
                hashMapOf(
                    "name" to listOf(hashMapOf("service" to "")), // Wildcard service name "".
                    "retryPolicy" to hashMapOf(
                        "maxAttempts" to maxAttempts,
                        "initialBackoff" to initialBackoff,
                        "maxBackoff" to maxBackoff,
                        "backoffMultiplier" to backoffMultiplier,
                        "retryableStatusCodes" to retryableStatusCodes
                    )
                )
            )
        )
    }
}
