// Stand-in for Flutter's embedding: PlatformViewRegistry, where plugins register platform view factories.
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
