package host;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * The Android host's service binding for the app's own services (Robolectric by itself connects no
 * service): the first bind creates the service and asks it for its binder, each connection gets
 * that binder, and the last unbind has the service destroyed, so the next bind makes a new one.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ServiceHost extends ShadowContextImpl {
    private static final Map<ComponentName, ServiceController<? extends Service>> running = new HashMap<>();
    private static final Map<ComponentName, IBinder> binders = new HashMap<>();
    private static final Map<ServiceConnection, ComponentName> connections = new HashMap<>();

    private static Object process;

    /** Each test is a new app process (Robolectric calls no resetter of a shadow it was only configured with). */
    private static void sameProcess() {
        if (process == RuntimeEnvironment.getApplication()) return;
        process = RuntimeEnvironment.getApplication();
        running.clear();
        binders.clear();
        connections.clear();
    }

    /** The running instance of an app service, or null. */
    public static Service get(Class<? extends Service> type) {
        sameProcess();
        for (ServiceController<? extends Service> c : running.values()) {
            if (type.isInstance(c.get())) return c.get();
        }
        return null;
    }

    /** A configuration change reaches every running app service, as on a device. */
    public static void configurationChanged(android.content.res.Configuration config) {
        sameProcess();
        for (ServiceController<? extends Service> c : running.values()) c.get().onConfigurationChanged(config);
    }

    @Implementation
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        sameProcess();
        ComponentName name = intent.getComponent();
        Class<? extends Service> type = appService(name);
        if (type == null) return super.bindService(intent, connection, flags);
        if (!running.containsKey(name)) {
            ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
            running.put(name, controller);
            binders.put(name, controller.get().onBind(intent));
        }
        connections.put(connection, name);
        IBinder binder = binders.get(name);
        new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(name, binder));
        return true;
    }

    @Implementation
    protected void unbindService(ServiceConnection connection) {
        sameProcess();
        ComponentName name = connections.remove(connection);
        if (name == null) {
            super.unbindService(connection);
            return;
        }
        if (!connections.containsValue(name)) {
            binders.remove(name);
            // As on a device, the service is destroyed by a later message on the main thread, not inside the call.
            new Handler(Looper.getMainLooper()).post(running.remove(name)::destroy);
        }
    }

    private static Class<? extends Service> appService(ComponentName name) {
        if (name == null || !RuntimeEnvironment.getApplication().getPackageName().equals(name.getPackageName())) return null;
        try {
            Class<?> type = Class.forName(name.getClassName());
            return Service.class.isAssignableFrom(type) ? type.asSubclass(Service.class) : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
