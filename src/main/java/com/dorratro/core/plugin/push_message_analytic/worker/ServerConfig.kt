package com.dorratro.core.plugin.push_message_analytic.worker

/**
 * Where the arrival events go (serverUrl + serverPath), the access key and scope sent in the query, the secret that
 * signs it, and the app name each event carries.
 */
data class ServerConfig(
    val serverUrl: String,
    val serverPath: String,
    val secretKey: String,
    val accessKey: String,
    val serverScope: String,
    val appName: String,
)
