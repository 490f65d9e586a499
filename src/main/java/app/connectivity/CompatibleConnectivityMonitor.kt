/*
 * Tracks the device's connection through the older NetworkInfo APIs and a receiver for the
 * connectivity broadcast. Construction reads the current state once, then registers the receiver.
 * Each broadcast re-reads the state into networkState, then notifies connected listeners
 * (connected when the state is not 0) and then state listeners. Each listener list is created on
 * first add and guarded by locking on the list itself. getNetworkType and isConnected query the
 * manager directly instead of reading the stored state.
 */
package app.connectivity

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import app.device.DeviceInfo
import app.log.Logger

class CompatibleConnectivityMonitor(private val application: Application) : NetworkMonitor {
    /**
     * Resolved on first use, which is the updateNetworkState call in the init block.
     */
    private val manager by lazy { application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager }

    /**
     * Both lists stay null until the first add, so notifying with nothing registered does nothing.
     */
    private var networkStateListeners: MutableList<((networkState: Int) -> Unit)>? = null
    private var connectedListeners: MutableList<((connected: Boolean) -> Unit)>? = null

    // 0 unavailable, 1 wifi, 2 mobile, 3 other
    @NetworkState
    private var networkState = 0

    init {
        // Reading before registering gives networkState a value before the first broadcast
        // arrives.
        updateNetworkState()

        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        // Each CONNECTIVITY_ACTION broadcast runs the lambda below through NetworkChangeReceiver.
        application.registerReceiver(
            NetworkChangeReceiver {
                updateNetworkState()
                val state = networkState
                // Only state 0 means disconnected, so wifi, mobile and other all count as
                // connected here.
                notifyConnectedListeners(state != 0)
                notifyStateListeners(state)
            },
            intentFilter
        )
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
     * Maps the active network to a string: mobile gives "3g" or "2g" per DeviceInfo.isFastMobile,
     * wifi gives "wifi", any other connected type gives "other", and a missing or unconnected
     * network gives "unavailable". Unlike updateNetworkState, it writes no field.
     */
    override fun getNetworkType(): String {
        val networkInfo = manager.activeNetworkInfo
        return if (networkInfo != null && networkInfo.isConnected) {
            when (networkInfo.type) {
                ConnectivityManager.TYPE_MOBILE -> {
                    if (DeviceInfo.isFastMobile(application)) "3g" else "2g"
                }
                ConnectivityManager.TYPE_WIFI -> {
                    "wifi"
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
        // Only wifi and mobile networks count here, so a connection of another type yields false.
        return isAnyNetworkAvailable()
    }

    override fun removeConnectedListener(callback: ((connected: Boolean) -> Unit)) {
        connectedListeners?.let { listeners ->
            synchronized(listeners) {
                listeners.remove(callback)
            }
        }
    }

    /**
     * Stores the new state and also returns it. For example, a connected wifi network gives 1, and
     * a null active network gives 0.
     */
    fun updateNetworkState(): Int {
        val networkInfo = manager.activeNetworkInfo
        networkState = if (networkInfo != null && networkInfo.isConnected) {
            when (networkInfo.type) {
                ConnectivityManager.TYPE_WIFI -> {
                    1
                }
                ConnectivityManager.TYPE_MOBILE -> {
                    2
                }
                else -> {
                    3
                }
            }
        } else {
            0
        }
        Logger.info(TAG_CONNECTIVITY, "checkNetworkState: $networkState")
        return networkState
    }

    private fun isAnyNetworkAvailable(): Boolean {
        val isWifiAvailable =
            manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.isConnected == true
        val isMobileAvailable =
            manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)?.isConnected == true
        Logger.info(
            TAG_CONNECTIVITY,
            "isWifiAvailable $isWifiAvailable, isMobileAvailable $isMobileAvailable"
        )
        return isWifiAvailable || isMobileAvailable
    }

    private fun notifyConnectedListeners(connected: Boolean) {
        connectedListeners?.let { listeners ->
            synchronized(listeners) {
                // Listeners run while the list lock is held, over a copy, so a listener may add or
                // remove a listener from inside its callback.
                listeners.toList().forEach {
                    it.invoke(connected)
                }
            }
        }
    }

    private fun notifyStateListeners(networkState: Int) {
        networkStateListeners?.let { listeners ->
            synchronized(listeners) {
                // Walks the list itself, not a copy, so a state listener that changes this list
                // during its callback would disturb the loop.
                listeners.forEach {
                    it.invoke(networkState)
                }
            }
        }
    }

    companion object {
        private const val TAG_CONNECTIVITY = "CompatibleConnectivity"
    }

    /**
     * Logs each broadcast and forwards it to the callback, ignoring the intent's contents.
     */
    class NetworkChangeReceiver(private val callback: () -> Unit) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger.debug(TAG_CONNECTIVITY, "receive network changed")
            callback.invoke()
        }
    }
}
