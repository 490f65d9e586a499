// Stand-in for Flutter's embedding: PluginRegistry, here only for its NewIntentListener.
package io.flutter.plugin.common;

import android.content.Intent;

public interface PluginRegistry {
    interface NewIntentListener {
        boolean onNewIntent(Intent intent);
    }
}
