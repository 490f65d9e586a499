/*
 * Connectivity callback that forwards each availability, capability and loss event to
 * FlutterApi.onNetworkChanged and logs it at error level. Only onAvailable also tells AppStore
 * that a network is available.
 */
package app.network.stats;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import analytics.sdk.core.AppStore;
import app.log.Logger;

public class NetworkChangeListener extends ConnectivityManager.NetworkCallback {
    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        FlutterApi.onNetworkChanged();
        AppStore.getInstance().onNetworkAvailable();
        Logger.logError("SE.SkyEngineNetworkListener", "onAvailable is calling");
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        super.onCapabilitiesChanged(network, capabilities);
        // Capability changes can fire repeatedly for one network, so FlutterApi may receive
        // several notifications per connection.
        FlutterApi.onNetworkChanged();
        Logger.logError("SE.SkyEngineNetworkListener", "onCapabilitiesChanged is calling");
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        FlutterApi.onNetworkChanged();
        Logger.logError("SE.SkyEngineNetworkListener", "onLost is calling");
    }
}
