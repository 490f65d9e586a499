/*
 * Registers itself as the WakelockApi handler on the engine's messenger and forwards toggle and
 * isEnabled to one WakelockController. It keeps that controller pointed at the current activity
 * through the attach, config-change and detach callbacks.
 */
package flutter.wakelock;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

/** Serves WakelockApi on the engine's messenger; the controller acts on the attached activity. */
public final class WakelockPlugin implements FlutterPlugin, ActivityAware, WakelockMessages.WakelockApi {
    /**
     * One controller lives as long as the plugin; only the activity it holds changes.
     */
    private final WakelockController controller = new WakelockController();

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        WakelockMessages.WakelockApi.setUp(binding.getBinaryMessenger(), this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Passing null removes this plugin as the handler on that messenger.
        WakelockMessages.WakelockApi.setUp(binding.getBinaryMessenger(), null);
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        controller.setActivity(binding.getActivity());
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // The activity is cleared during a configuration change and set again on reattach, so a
        // toggle that arrives in between finds no activity.
        controller.setActivity(null);
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        controller.setActivity(binding.getActivity());
    }

    @Override
    public void onDetachedFromActivity() {
        controller.setActivity(null);
    }

    @Override
    public void toggle(WakelockMessages.ToggleMessage msg) {
        controller.applyToggle(msg);
    }

    @Override
    public WakelockMessages.EnabledMessage isEnabled() {
        return controller.getState();
    }
}
