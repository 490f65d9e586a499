/*
 * Tracks the device's connection through NetworkCapabilities and a default-network callback.
 * Construction reads the current state, then registers the callback, which from then on keeps
 * networkState and the cached connected flag current. onAvailable sets connected,
 * onCapabilitiesChanged recomputes the state, and onLost clears both and notifies. isConnected
 * reads the cached flag and falls back to a direct query while the flag is false, whereas
 * getNetworkType always queries the manager. Each listener list is created on first add and
 * guarded by locking on the list itself.
 */
package app.connectivity

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import app.device.DeviceInfo
import app.log.Logger

class ConnectivityProxy(private val application: Application) : NetworkMonitor {
    private val manager by lazy { application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager }
    /**
     * Written on the callback thread and read by callers, hence volatile. Only onLost resets it to
     * false.
     */
    @Volatile
    private var connected = false

    private var networkStateListeners: MutableList<((networkState: Int) -> Unit)>? = null
    private var connectedListeners:  MutableList<((connected: Boolean) -> Unit)>? = null

    // 0 unavailable, 1 wifi, 2 mobile, 3 other
    @NetworkState
    private var networkState = 0

    init {
        // Reading before registering means this initial read can never overwrite a fresher value
        // written by the callback.
        updateNetworkState()
        registerNetworkCallback()
    }

    override fun addConnectedListener(callback: ((connected: Boolean) -> Unit)) {
        val listeners = connectedListeners ?: ArrayList<((connected: Boolean) -> Unit)>().also {
            connectedListeners = it
        }
        synchronized(listeners) {
            listeners.add(callback)
        }
    }

    /**
     * Wifi is tested before cellular, so capabilities carrying both transports report "wifi".
     * Cellular gives "3g" or "2g" per DeviceInfo.isFastMobile, other capabilities give "other",
     * and null capabilities give "unavailable".
     */
    override fun getNetworkType(): String {
        val network = manager.activeNetwork
        val networkCapabilities = manager.getNetworkCapabilities(network)
        return if (networkCapabilities != null) {
            when {
                hasWifiTransport(networkCapabilities) -> {
                    "wifi"
                }
                hasCellularTransport(networkCapabilities) -> {
                    if (DeviceInfo.isFastMobile(application)) "3g" else "2g"
                }
                else -> {
                    "other"
                }
            }
        } else {
            "unavailable"
        }
    }

    override fun isConnected(): Boolean {
        return isConnectedCached()
    }

    override fun removeConnectedListener(callback: ((connected: Boolean) -> Unit)) {
        connectedListeners?.let { listeners ->
            synchronized(listeners) {
                listeners.remove(callback)
            }
        }
    }

    /**
     * Checks transports in the order wifi, cellular, then ethernet or VPN, and gives 0 for
     * capabilities with none of these or null capabilities. For example, capabilities holding both
     * TRANSPORT_CELLULAR and TRANSPORT_VPN yield 2, because cellular is checked first.
     */
    fun updateNetworkState(): Int {
        val network = manager.activeNetwork
        val networkCapabilities = manager.getNetworkCapabilities(network)
        networkState = if (networkCapabilities != null) {
            when {
                hasWifiTransport(networkCapabilities) -> {
                    1
                }
                hasCellularTransport(networkCapabilities) -> {
                    2
                }
                hasEthernetOrVpnTransport(networkCapabilities) -> {
                    3
                }
                else -> {
                    0
                }
            }
        } else {
            0
        }
        Logger.debug(TAG_CONNECTIVITY_PROXY, "checkNetworkInfo: $networkState; $networkCapabilities")
        return networkState
    }

    /**
     * A true value is kept until onLost clears it, while a false value triggers a fresh query on
     * each call. So a connection that came up without an onAvailable event is still picked up on
     * the next check.
     */
    fun isConnectedCached(): Boolean {
        if (!connected) {
            connected = isNetworkConnected()
        }
        return connected
    }

    /**
     * Wifi, cellular, ethernet or VPN transport counts as connected. Any other transport, or no
     * active network, gives false.
     */
    private fun isNetworkConnected(): Boolean {
        val network = manager.activeNetwork
        val networkCapabilities = manager.getNetworkCapabilities(network)
        Logger.info(TAG_CONNECTIVITY_PROXY, "isConnected $networkCapabilities")
        return networkCapabilities != null && (hasWifiTransport(networkCapabilities)
                || hasCellularTransport(networkCapabilities)
                || hasEthernetOrVpnTransport(networkCapabilities))
    }

    private fun hasCellularTransport(capabilities: NetworkCapabilities): Boolean {
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
    }

    private fun hasEthernetOrVpnTransport(capabilities: NetworkCapabilities): Boolean {
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) || capabilities.hasTransport(
            NetworkCapabilities.TRANSPORT_VPN
        )
    }

    private fun hasWifiTransport(capabilities: NetworkCapabilities): Boolean {
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    private fun notifyConnectedListeners(connected: Boolean) {
        connectedListeners?.let { listeners ->
            synchronized(listeners) {
                listeners.toList().forEach { it.invoke(connected) }
            }
        }
    }

    private fun notifyStateListeners(networkState: Int) {
        networkStateListeners?.let { listeners ->
            synchronized(listeners) {
                // Walks the live list, so a state listener must leave this list unchanged during
                // its callback.
                listeners.forEach { it.invoke(networkState) }
            }
        }
    }

    private fun registerNetworkCallback() {
        // The default-network callback follows whichever network the system currently uses by
        // default, so its events describe only that network.
        manager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                Logger.info(TAG_CONNECTIVITY_PROXY, "onAvailable $network")
                // The cache is set before notifying, so a listener that calls isConnected sees
                // true.
                connected = true
                notifyConnectedListeners(true)
            }

            // Blocked status, losing and unavailable events are only logged; they change no field
            // and notify no listener.
            override fun onBlockedStatusChanged(network: Network, blocked: Boolean) {
                super.onBlockedStatusChanged(network, blocked)
                Logger.info(TAG_CONNECTIVITY_PROXY, "onBlockedStatusChanged $network $blocked")
            }

            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                super.onCapabilitiesChanged(network, networkCapabilities)
                // Listeners hear every capabilities change, but the log line is written only when
                // the state value changes.
                val preState = networkState
                // Unlike updateNetworkState, capabilities that are neither wifi nor cellular map
                // to 3 here, so a network reported to this callback never becomes 0.
                networkState = when {
                    hasWifiTransport(networkCapabilities) -> {
                        1
                    }
                    hasCellularTransport(networkCapabilities) -> {
                        2
                    }
                    else -> {
                        3
                    }
                }
                notifyStateListeners(networkState)
                if (networkState != preState) {
                    Logger.info(
                        TAG_CONNECTIVITY_PROXY,
                        "onCapabilitiesChanged $network, networkState $networkState, $networkCapabilities"
                    )
                }
            }

            override fun onLosing(network: Network, maxMsToLive: Int) {
                super.onLosing(network, maxMsToLive)
                Logger.info(TAG_CONNECTIVITY_PROXY, "onLosing $network")
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                Logger.info(TAG_CONNECTIVITY_PROXY, "onLost $network")
                // State listeners hear 0 before connected listeners hear false, which is the
                // reverse of the broadcast-based monitor's order.
                connected = false
                networkState = 0
                notifyStateListeners(networkState)
                notifyConnectedListeners(false)
            }

            override fun onUnavailable() {
                super.onUnavailable()
                Logger.info(TAG_CONNECTIVITY_PROXY, "onUnavailable")
            }
        })
    }

    companion object {
        private const val TAG_CONNECTIVITY_PROXY = "ConnectivityProxy"
    }
}
