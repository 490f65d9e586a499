package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.norviza.ttchat.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The device parts Robolectric leaves out: it runs the services the app starts (Robolectric only records the
 * intents), reports the activities the app starts (launching its own) and the notifications as they are posted and removed, and holds the state a run puts on the device
 * (mounted shared storage and its media, usage history, installed apps). Host part, not app logic.
 */
public final class Device {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private final Set<String> shown = new HashSet<>();
    private int startId;
    /** The app's own activity started last (MainActivity aside), launched as Android does; null before. */
    public Activity top;
    private org.robolectric.android.controller.ActivityController<? extends Activity> topController;

    public Device() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    /** Runs each service start the app asked for since the last call; returns what happened on screen. */
    public List<String> settle() throws Exception {
        List<String> out = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = running.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                running.put(name, service);
                out.add("service created: " + name);
            }
            service.withIntent(intent).startCommand(0, ++startId);
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                running.remove(name);
                out.add("service destroyed: " + name);
            }
        }
        if (top != null && top.isFinishing() && !top.isDestroyed()) topController.pause().stop().destroy();
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            out.add("activity started: " + intent + (intent.getData() == null ? "" : " " + intent.getData()));
            String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
            if (app.getPackageName().equals(intent.getComponent() == null ? null : intent.getComponent().getPackageName())
                    && !name.equals(MainActivity.class.getName())) {
                topController = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
                top = topController.get();
            }
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Set<String> now = new HashSet<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            String text = n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
            now.add(text);
            if (shown.add(text)) out.add("notification shown: " + text);
        }
        for (String gone : new ArrayList<>(shown)) {
            if (!now.contains(gone)) {
                shown.remove(gone);
                out.add("notification removed: " + gone);
            }
        }
        return out;
    }

    /** Whether a foreground service of that class is running with a notification. */
    public Notification foreground(Class<? extends Service> cls) {
        ServiceController<? extends Service> service = running.get(cls.getName());
        return service == null || shadowOf(service.get()).isForegroundStopped() ? null : shadowOf(service.get()).getLastForegroundNotification();
    }

    /** A file of that many bytes in shared storage (path relative to the external storage directory). */
    public File file(String path, long bytes) throws Exception {
        File file = new File(MediaProvider.root(), path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(bytes);
        }
        return file;
    }

    /** A media store audio entry for a shared-storage file, with the given columns. */
    public void media(String path, Map<?, ?> columns) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, new File(MediaProvider.root(), path).getPath());
        for (Map.Entry<?, ?> e : columns.entrySet()) values.put((String) e.getKey(), String.valueOf(e.getValue()));
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The package was in the foreground from..to (ms since the epoch; negative: ms before now). */
    public void usage(String pkg, long from, long to) {
        long now = System.currentTimeMillis();
        if (from < 0) from += now;
        if (to < 0) to += now;
        ShadowUsageStatsManager usm = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        usm.addEvent(pkg, from, UsageEvents.Event.ACTIVITY_RESUMED);
        usm.addEvent(pkg, to, UsageEvents.Event.ACTIVITY_PAUSED);
        for (int interval = UsageStatsManager.INTERVAL_DAILY; interval <= UsageStatsManager.INTERVAL_BEST; interval++) {
            usm.addUsageStats(interval, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                    .setFirstTimeStamp(from).setLastTimeStamp(to).setLastTimeUsed(to).setTotalTimeInForeground(to - from).build());
        }
    }

    /** An installed app with a launcher activity. */
    public void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** A finger down at (x1, y1) on the screen, moved in steps to (x2, y2) and lifted, on the top window there (printed). */
    public static void touch(float x1, float y1, float x2, float y2) {
        List<View> windows = ScreenCapture.windows();
        View target = null;
        int[] at = new int[2];
        for (int i = windows.size() - 1; i >= 0 && target == null; i--) {
            View v = windows.get(i);
            v.getLocationOnScreen(at);
            if (v.isShown() && x1 >= at[0] && y1 >= at[1] && x1 < at[0] + v.getWidth() && y1 < at[1] + v.getHeight()) target = v;
        }
        if (target == null) {
            System.out.println("touch: no window at " + x1 + "," + y1);
            return;
        }
        long down = SystemClock.uptimeMillis();
        int steps = (x1 == x2 && y1 == y2) ? 0 : 10;
        for (int i = 0; i <= steps + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == steps + 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = steps == 0 ? 1 : Math.min(1f, (float) i / steps);
            MotionEvent e = MotionEvent.obtain(down, down + i * 20L, action, x1 + (x2 - x1) * f, y1 + (y2 - y1) * f, 0);
            e.offsetLocation(-at[0], -at[1]);
            target.dispatchTouchEvent(e);
            e.recycle();
            Dart.idle(20);
        }
        System.out.println("touch: " + target.getClass().getSimpleName() + " at " + at[0] + "," + at[1]);
    }
}
