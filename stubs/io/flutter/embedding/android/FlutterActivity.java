// Stand-in for Flutter's embedding: FlutterActivity, an Activity that hosts a FlutterEngine and its plugins.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Builds a new engine for each activity, registers plugins and shows an empty surface; unlike
 * Flutter's activity it never uses a cached engine or runs Dart, and its UI-displayed callbacks
 * follow onStart and onStop rather than a rendered frame.
 */
public class FlutterActivity extends Activity {
    private static final String TAG = "FlutterActivity";

    private FlutterEngine flutterEngine;
    private boolean started;
    private boolean uiDisplayed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        // As Flutter's activity delegate does: attach the engine to this activity, then configure it.
        flutterEngine.getActivityControlSurface().attachToActivity(this);
        configureFlutterEngine(flutterEngine);
        setContentView(createFlutterView());
    }

    private View createFlutterView() {
        FlutterSurfaceView flutterSurfaceView =
                new FlutterSurfaceView(this, getTransparencyMode() == TransparencyMode.transparent);
        onFlutterSurfaceViewCreated(flutterSurfaceView);
        return new FlutterView(this, flutterSurfaceView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
        // The surface shows its first frame once the activity is on screen.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (started && !uiDisplayed) {
                uiDisplayed = true;
                onFlutterUiDisplayed();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
        // The surface goes away when the activity leaves the screen.
        if (uiDisplayed) {
            uiDisplayed = false;
            onFlutterUiNoLongerDisplayed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (flutterEngine != null) {
            flutterEngine.getActivityControlSurface().onNewIntent(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (flutterEngine != null) {
            cleanUpFlutterEngine(flutterEngine);
            flutterEngine.getActivityControlSurface().detachFromActivity();
            flutterEngine.destroy();
            flutterEngine = null;
        }
    }

    /** Runs the registrant that Flutter's tool writes, found by reflection as Flutter does. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getDeclaredMethod("registerWith", FlutterEngine.class)
                    .invoke(null, flutterEngine);
        } catch (Exception e) {
            Log.e(TAG, "Tried to automatically register plugins with FlutterEngine (" + flutterEngine
                    + ") but could not find or invoke the GeneratedPluginRegistrant.", e);
        }
    }

    public void cleanUpFlutterEngine(FlutterEngine flutterEngine) {}

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public Context getContext() {
        return this;
    }

    public TransparencyMode getTransparencyMode() {
        // Fixed at opaque here, while Flutter's activity reads the background mode from its launch
        // intent.
        return TransparencyMode.opaque;
    }

    public void onFlutterSurfaceViewCreated(FlutterSurfaceView flutterSurfaceView) {}

    public void onFlutterUiDisplayed() {}

    public void onFlutterUiNoLongerDisplayed() {}
}
