// Stand-in for Flutter's embedding: PlatformViewsController, here only the holder of the view registry.
package io.flutter.plugin.platform;

public class PlatformViewsController {
    private final PlatformViewRegistryImpl registry = new PlatformViewRegistryImpl();

    public PlatformViewRegistryImpl getRegistry() {
        return registry;
    }
}
