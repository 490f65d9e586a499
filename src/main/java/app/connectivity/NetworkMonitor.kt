package app.connectivity

import android.app.Application
import android.os.Build

/**
 * Network type and connection state of the device, with listeners told of each change.
 */
interface NetworkMonitor {
    fun getNetworkType(): String

    fun isConnected(): Boolean

    fun addConnectedListener(callback: ((connected: Boolean) -> Unit))

    fun removeConnectedListener(callback: ((connected: Boolean) -> Unit))

    companion object {
        /** The network callback monitor from API 24 (registerDefaultNetworkCallback), the broadcast one before. */
        fun create(application: Application): NetworkMonitor =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ConnectivityProxy(application)
            else CompatibleConnectivityMonitor(application)
    }
}
