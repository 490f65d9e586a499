// Stand-in for Flutter's embedding: PlatformView, an Android view shown inside the Flutter UI.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    default void onFlutterViewAttached(View flutterView) {}

    default void onFlutterViewDetached() {}

    void dispose();
}
