/*
 * Bundles server, data and client settings with a device-info map into one value.
 */
package com.dorratro.core.plugin.push_message_analytic.worker

data class BylinkConfig(
    val serverConfig: ServerConfig,
    val dataConfig: DataConfig,
    val clientInfo: ClientInfo,
    val deviceInfo: Map<String, Any>
)
