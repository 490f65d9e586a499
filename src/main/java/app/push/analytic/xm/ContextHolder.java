/*
 * Keeps one application Context in a static field for the whole process; setAppContext overwrites
 * it, and getContextRef wraps the current value in a new WeakReference on each call.
 */
package app.push.analytic.xm;

import android.content.Context;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import app.log.Logger;

public class ContextHolder {

    public static Context appContext;
    public static Context getAppContext() {
        return appContext;
    }
    public static void setAppContext(Context context) {
        Logger.INSTANCE.info("PMA-ContextHolder", "setApplicationContext");
        appContext = context;
    }
    public static Reference<Context> getContextRef() {
        return new WeakReference<>(appContext);
    }

}
