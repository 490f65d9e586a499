// Stand-in for Flutter's embedding: ActivityControlSurface, how the host activity drives ActivityAware plugins.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.content.Intent;

public interface ActivityControlSurface {
    void attachToActivity(Activity activity);

    void detachFromActivity();

    boolean onNewIntent(Intent intent);
}
