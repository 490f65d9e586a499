/*
 * Holds the app's name, version, build number and package name as plain strings.
 */
package com.dorratro.core.plugin.push_message_analytic.worker

data class ClientInfo(
    val appName: String,
    val appVersion: String,
    val appBuildNumber: String,
    val appPackageName: String,
)
