package app.core.base.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import app.push.analytic.xm.ContextHolder;

/**
 * Build facts of the running app.
 */
public final class AppConfig {
    public static final AppConfig INSTANCE = new AppConfig();
    public final BuildConfig buildConfig = new BuildConfig();

    public static final class BuildConfig {
        // A release build is one that is not debuggable.
        public boolean isRelease() {
            Context context = ContextHolder.getAppContext();
            return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
        }
    }
}
