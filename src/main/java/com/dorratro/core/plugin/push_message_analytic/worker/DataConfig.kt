/*
 * Holds data-format settings; encoding defaults to BASE64, lowerCase defaults to true, and only
 * compressType can be reassigned.
 */
package com.dorratro.core.plugin.push_message_analytic.worker

data class DataConfig(
    var compressType: DataCompressType,
    val encodeType: DataEncodeType = DataEncodeType.BASE64,
    val elementIdPrefix: String,
    val lowerCase: Boolean = true,
    val proxyVersion: Int
)
