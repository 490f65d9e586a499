/*
 * Runs a text script against the app under Robolectric as a single JUnit test: run() launches
 * MainActivity, wraps its FlutterEngine in a Dart and creates a Device, then hands each script
 * line to step, which maps the first word to an action on the activity, the engine, the device or
 * the screen. After every line, even one that failed, it calls Dart.idle(50), prints what
 * Device.settle reports and prints the messages Dart received since the line before. Failures are
 * printed, not thrown, so a script runs to its end.
 */
package host;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import com.norviza.ttchat.MainActivity;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

/**
 * The start command: the Android host (Robolectric) launches MainActivity, then this plays the Dart side from the
 * script file named by -Dscript (one command a line; see README). It holds no app logic.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * The single MainActivity of the run; intent, view, trim and permission commands act on it.
     */
    private MainActivity activity;
    private Dart dart;
    /**
     * How many entries of dart.received are already printed; printReceived advances it so each
     * message prints once.
     */
    private int printed;
    /**
     * Id for the next platform view, starting at 0 and rising by one per view command.
     */
    private int viewId;
    private Device device;

    @Test
    public void run() throws Exception {
        // Android log output goes to stdout, interleaved with the script's own lines.
        ShadowLog.stream = System.out;
        // Started as the launcher starts it.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        FlutterEngine engine = activity.getFlutterEngine();
        dart = new Dart(engine);
        device = new Device();
        String script = System.getProperty("script");
        // Without -Dscript the list is empty and the run ends after the launch.
        List<String> lines = script == null ? List.of() : Files.readAllLines(new File(script).toPath());
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            // At most four words, the fourth keeping its spaces: call chan go {"a": 1} gives call,
            // chan, go and {"a": 1}; rest() cuts the JSON tail again at the position each command
            // needs.
            String[] w = line.split("\\s+", 4);
            if (w.length > 1 && w[1].equals("\"\"")) w[1] = ""; // "" names a channel whose name is empty
            // Any Throwable, errors included, is printed so the script goes on and this line's
            // effects are still settled below.
            try {
                step(engine, w, line);
            } catch (Throwable e) {
                System.out.println("error: " + e);
            }
            // Order matters: posted main-thread work runs first, then Device runs the services and
            // activities the app started, then Dart's new messages are printed.
            Dart.idle(50);
            for (String shown : device.settle()) System.out.println(shown);
            printReceived();
        }
    }

    private void step(FlutterEngine engine, String[] w, String line) throws Exception {
        switch (w[0]) {
            case "call":
                // Channel in w[1], method in w[2], arguments parsed from the fourth word on.
                System.out.println("reply: " + Values.show(dart.call(w[1], w[2], Values.parse(rest(line, 3)))));
                break;
            case "send":
                System.out.println("reply: " + Values.show(dart.send(w[1], Values.parse(rest(line, 2)))));
                break;
            case "answer":
                // Stored under the channel and method joined by one space.
                dart.answers.put(w[1] + " " + w[2], Values.parse(rest(line, 3)));
                break;
            case "intent":
                activity.onNewIntent(intent(rest(line, 1)));
                break;
            case "activity": {
                // Starts that activity with the intent; what it starts for MainActivity (singleTask) reaches the running one.
                Robolectric.buildActivity(Class.forName(w[1]).asSubclass(Activity.class), intent(rest(line, 2))).setup();
                Intent started;
                // Drains the same queue Device.settle reads, so activities started here are
                // printed here and not again by settle.
                while ((started = shadowOf(activity.getApplication()).getNextStartedActivity()) != null) {
                    System.out.println("started: " + started);
                    if (started.getComponent() != null && MainActivity.class.getName().equals(started.getComponent().getClassName())) {
                        activity.onNewIntent(started);
                    }
                }
                break;
            }
            case "broadcast": {
                // Needs a public no-argument constructor; onReceive is called directly, with no
                // registration or intent filter involved.
                BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(w[1]).getDeclaredConstructor().newInstance();
                receiver.onReceive(activity.getApplicationContext(), intent(rest(line, 2)));
                break;
            }
            case "service": {
                Intent intent = intent(rest(line, 2));
                // A new instance each time, outside Device's running map, so settle never destroys
                // it; the start id is always 1.
                Service service = Robolectric.buildService(Class.forName(w[1]).asSubclass(Service.class), intent).create().get();
                service.onStartCommand(intent, 0, 1);
                break;
            }
            case "view": {
                PlatformViewFactory factory = engine.getPlatformViewsController().getRegistry().getFactory(w[1]);
                Object args = Values.parse(rest(line, 2));
                // Round-tripped through the factory's codec so create gets the values as that
                // codec decodes them; rewind puts the position back to 0 so decoding starts at the
                // first byte.
                ByteBuffer encoded = args == null ? null : factory.getCreateArgsCodec().encodeMessage(args);
                if (encoded != null) encoded.rewind();
                PlatformView view = factory.create(activity, viewId++, encoded == null ? null : factory.getCreateArgsCodec().decodeMessage(encoded));
                ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view.getView());
                System.out.println("view: " + view.getView());
                break;
            }
            case "server":
                // The instance is dropped; only its String constructor runs here.
                Class.forName(w[1]).getConstructor(String.class).newInstance(rest(line, 2));
                break;
            case "file":
                System.out.println("file: " + device.file(w[1], Long.parseLong(w[2])));
                break;
            case "media":
                device.media(w[1], (Map<?, ?>) Values.parse(rest(line, 2)));
                break;
            case "usage":
                // From and to in ms; negative values count back from now, so usage pkg -3600000
                // -60000 puts pkg in the foreground from an hour ago until a minute ago.
                device.usage(w[1], Long.parseLong(w[2]), Long.parseLong(w[3]));
                break;
            case "install":
                device.install(w[1]);
                break;
            case "grant":
            case "deny":
                permission(w[1], w[0].equals("grant"));
                break;
            case "tap":
                // Same start and end point, so touch sends one down and one up with no moves
                // between.
                Device.touch(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[1]), Float.parseFloat(w[2]));
                break;
            case "drag": {
                // The four numbers come from the whole tail, since w holds only four words and the
                // last coordinate would fall outside it.
                String[] p = rest(line, 1).split("\\s+");
                Device.touch(Float.parseFloat(p[0]), Float.parseFloat(p[1]), Float.parseFloat(p[2]), Float.parseFloat(p[3]));
                break;
            }
            case "rotate": {
                // Any word other than landscape means portrait.
                boolean land = w[1].equals("landscape");
                RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
                org.robolectric.Shadows.shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(land ? android.view.Surface.ROTATION_90 : android.view.Surface.ROTATION_0);
                // Services bound through ServiceHost receive the configuration now in effect.
                ServiceHost.configurationChanged(activity.getResources().getConfiguration());
                break;
            }
            case "trim":
                activity.onTrimMemory(Integer.parseInt(w[1]));
                break;
            case "throw": {
                // A task on the main thread throws; as on a device, what escapes the main looper goes to the main
                // thread's uncaught-exception handler.
                new Handler(Looper.getMainLooper()).post(() -> {
                    throw new RuntimeException(rest(line, 1));
                });
                try {
                    Dart.idle(10);
                } catch (RuntimeException e) {
                    Thread main = Looper.getMainLooper().getThread();
                    main.getUncaughtExceptionHandler().uncaughtException(main, e);
                }
                break;
            }
            case "result": {
                // The user's answer on the screen the app's top activity started for a result (e.g. the capture consent).
                org.robolectric.shadows.ShadowActivity top = shadowOf(device.top);
                // w[1] is the result code, e.g. -1 for RESULT_OK, which ScreenCapture.Manager
                // requires; an optional JSON intent follows. With device.top null this fails and
                // the error is printed.
                top.receiveResult(top.getNextStartedActivityForResult().intent, Integer.parseInt(w[1]), w.length > 2 ? intent(rest(line, 2)) : null);
                break;
            }
            case "wait":
                Dart.idle(Long.parseLong(w[1]));
                break;
            case "frames":
                frames(Long.parseLong(w[1]));
                break;
            case "shot":
                shot(new File(w[1]));
                break;
            default:
                System.out.println("error: unknown command " + w[0]);
        }
    }

    /** A permission the user grants or refuses (answering the top activity's request for it); SYSTEM_ALERT_WINDOW is the draw-over-apps setting. */
    private void permission(String name, boolean granted) {
        // Drawing over other apps is a setting, not a runtime grant, so it does not go through the
        // grant and deny lists.
        if (name.equals(android.Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(granted);
        } else if (granted) {
            org.robolectric.Shadows.shadowOf(activity.getApplication()).grantPermissions(name);
        } else {
            org.robolectric.Shadows.shadowOf(activity.getApplication()).denyPermissions(name);
        }
        // The answer reaches the app's top activity when it asked for that permission.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = device.top == null ? null : shadowOf(device.top).getLastRequestedPermission();
        // Answered only when the last request named exactly this one permission and the activity
        // is not finishing; a request for several permissions gets no answer here.
        if (asked != null && !device.top.isFinishing() && java.util.Arrays.asList(asked.requestedPermissions).equals(List.of(name))) {
            device.top.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[]{granted ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED});
        }
    }

    private static String rest(String line, int words) {
        // The limit keeps the last piece whole: rest("media a.mp3 {"x": 1}", 2) is {"x": 1}; a
        // line with no more than that many words gives null.
        String[] w = line.split("\\s+", words + 1);
        return w.length > words ? w[words] : null;
    }

    /** {"action": …, "data": …, "extras": {…}} */
    private Intent intent(String json) throws Exception {
        // No JSON gives an Intent with no action, data or extras.
        Map<?, ?> m = json == null ? Map.of() : (Map<?, ?>) Values.parse(json);
        Intent intent = new Intent((String) m.get("action"));
        if (m.get("data") != null) intent.setData(Uri.parse((String) m.get("data")));
        Map<?, ?> extras = m.get("extras") == null ? Map.of() : (Map<?, ?>) m.get("extras");
        for (Map.Entry<?, ?> e : extras.entrySet()) {
            String k = (String) e.getKey();
            Object v = e.getValue();
            // Integers, longs, doubles and booleans keep their type as extras; anything else,
            // lists and maps too, becomes its String.valueOf text.
            if (v instanceof Integer) intent.putExtra(k, (Integer) v);
            else if (v instanceof Long) intent.putExtra(k, (Long) v);
            else if (v instanceof Double) intent.putExtra(k, (Double) v);
            else if (v instanceof Boolean) intent.putExtra(k, (Boolean) v);
            else intent.putExtra(k, String.valueOf(v));
        }
        return intent;
    }

    private void printReceived() {
        while (printed < dart.received.size()) System.out.println("to dart: " + dart.received.get(printed++));
    }

    /** The display for a while: every 16 ms each window on screen is drawn, as a device's display does. */
    private void frames(long millis) {
        // Bounded by wall-clock time, so how many rounds run depends on how long drawing and
        // idling take.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            for (View view : ScreenCapture.windows()) {
                if (view.getWidth() <= 0 || view.getHeight() <= 0 || !view.isShown()) continue;
                // The bitmap is thrown away; only the draw pass itself matters.
                view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
            }
            Dart.idle(16);
        }
    }

    /** Writes a PNG of every window on screen (the activity's and the overlays). */
    private void shot(File dir) throws Exception {
        dir.mkdirs();
        int n = 0;
        for (View view : ScreenCapture.windows()) {
            // Hidden windows are still captured here, unlike in frames().
            if (view.getWidth() <= 0 || view.getHeight() <= 0) continue;
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // n counts only the windows written, bottom first, so window-0 is the lowest.
            File file = new File(dir, "window-" + (n++) + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            System.out.println("shot: " + file + " " + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight() + " at " + at[0] + "," + at[1]);
        }
    }
}
