/*
 * Shows short toasts from any thread, using the application stored by init.
 */
package app.floatball.ui.util;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short toasts on the main thread with the application given to init.
 */
public final class AppLifecycleHelper {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static void showToast(String text) {
        // Posting to the main looper lets callers on worker threads show a toast; init must have
        // run first.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(application, text, Toast.LENGTH_SHORT).show());
    }

    public static void showMessage(String text) {
        showToast(text);
    }

    public static void showNotification(String text) {
        showToast(text);
    }
}
