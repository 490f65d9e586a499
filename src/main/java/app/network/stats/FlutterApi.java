package app.network.stats;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

/**
 * Tells Dart, on the SDK's method channel (set by SkyEnginePlugin), that the network changed.
 */
public class FlutterApi {
    public static MethodChannel channel;

    public static void onNetworkChanged() {
        final MethodChannel target = channel;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.invokeMethod("onNetworkChanged", null));
        }
    }
}
