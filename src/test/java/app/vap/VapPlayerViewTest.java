/*
 * Builds AnimView instances through the VAPView platform view factory registered on the engine,
 * passing creation arguments as a map. vapFile writes a minimal file whose only box carries the
 * JSON config. The view's calls to Dart land in dart.received, and waitFor polls that list until
 * an expected method appears. fitAndRepeatCount reads AnimView's private fields to check how fit
 * and repeatCount were applied.
 */
package app.vap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norviza.ttchat.MainActivity;
import com.tencent.qgame.animplayer.AnimView;
import com.tencent.qgame.animplayer.util.ScaleType;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Dart;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

@RunWith(RobolectricTestRunner.class)
public class VapPlayerViewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MainActivity activity;
    private Dart dart;
    private PlatformViewFactory factory;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = new Dart(activity.getFlutterEngine());
        factory = activity.getFlutterEngine().getPlatformViewsController().getRegistry().getFactory("VAPView");
    }

    private AnimView create(String file, int fit, int repeatCount) {
        return (AnimView) platformView(file, fit, repeatCount).getView();
    }

    private PlatformView platformView(String file, int fit, int repeatCount) {
        Map<String, Object> args = new HashMap<>();
        // 7 is echoed as the first argument of every message the view sends to Dart.
        args.put("delegateId", 7);
        args.put("asset", "");
        args.put("file", file);
        args.put("fit", fit);
        args.put("repeatCount", repeatCount);
        // 1 is the view id passed to the factory.
        return factory.create(activity, 1, args);
    }

    private String vapFile(String json) throws Exception {
        byte[] payload = json.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The box size counts its 8 header bytes plus the payload, written big-endian. A 20-byte
        // JSON, for example, gives a size of 28, followed by the type vapc and the JSON.
        out.writeInt(8 + payload.length);
        out.writeBytes("vapc");
        out.write(payload);
        // The name is fixed, and TemporaryFolder.newFile fails on an existing file, so each test
        // calls this at most once.
        File file = tmp.newFile("a.mp4");
        try (FileOutputStream f = new FileOutputStream(file)) {
            f.write(bytes.toByteArray());
        }
        return file.getPath();
    }

    private void waitFor(String last) {
        // At most 300 rounds of 10 ms, about 3 seconds. If the method never arrives, the loop ends
        // quietly and the test's assertion fails instead.
        for (int i = 0; i < 300 && !String.join("\n", dart.received).contains(last); i++) Dart.idle(10);
    }

    @Test
    public void playsTheFileAndReportsEachFrameToDart() throws Exception {
        // Presets Dart's reply to onFetchText, so the txt source named "name" gets the text "hi".
        dart.answers.put("vap_plugin onFetchText", "hi");
        create(vapFile("{\"info\":{\"f\":3,\"fps\":50,\"w\":4,\"h\":2},\"src\":[{\"srcTag\":\"name\",\"srcType\":\"txt\"}]}"), 0, 0);
        waitFor("onVideoComplete");
        // onVideoReady carries id, fps, frame count, width and height: 7, 50, 3, 4, 2. One
        // onVideoRender follows for each of frames 0 to 2.
        assertEquals(List.of("vap_plugin onFetchText [7,\"name\"]", "vap_plugin onVideoReady [7,50,3,4,2]",
                "vap_plugin onVideoStart [7]", "vap_plugin onVideoRender [7,0]", "vap_plugin onVideoRender [7,1]",
                "vap_plugin onVideoRender [7,2]", "vap_plugin onVideoComplete [7]"), dart.received);
    }

    @Test
    public void aSourceThatDartDoesNotAnswerStillLetsItPlay() throws Exception {
        // No answer is set for the img source, and playback still reaches onVideoComplete.
        create(vapFile("{\"info\":{\"f\":1,\"fps\":50,\"w\":4,\"h\":2},\"src\":[{\"srcTag\":\"pic\",\"srcType\":\"img\"}]}"), 0, 0);
        waitFor("onVideoComplete");
        assertEquals("vap_plugin onVideoComplete [7]", dart.received.get(dart.received.size() - 1));
    }

    @Test
    public void disposingTheViewStopsAnEndlessAnimation() throws Exception {
        // repeatCount -1 loops without end. Render counts are taken 200 ms after dispose and again
        // 300 ms later; equal counts show playback stopped.
        PlatformView view = platformView(vapFile("{\"info\":{\"f\":2,\"fps\":50,\"w\":4,\"h\":2}}"), 0, -1);
        waitFor("onVideoRender");
        view.dispose();
        Dart.idle(200);
        long renders = dart.received.stream().filter(r -> r.contains("onVideoRender")).count();
        Dart.idle(300);
        assertEquals(renders, dart.received.stream().filter(r -> r.contains("onVideoRender")).count());
    }

    @Test
    public void aMissingFileFails() {
        create(new File(tmp.getRoot(), "none.mp4").getPath(), 0, 0);
        waitFor("onVideoFailed");
        // A path that does not exist fails with the delegate id and code 10007 as the first
        // arguments.
        assertTrue(dart.received.get(0).startsWith("vap_plugin onVideoFailed [7,10007,"));
    }

    @Test
    public void fitAndRepeatCountSetScaleTypeAndLoop() throws Exception {
        // An empty temporary file, since only the fields set at creation are checked.
        String file = tmp.newFile().getPath();
        // Fit 0 gives FIT_XY, fit 1 gives FIT_CENTER and fit 5 gives CENTER_CROP. A repeatCount of
        // -1 becomes Integer.MAX_VALUE, and other counts are kept as given.
        Object[][] cases = {{0, 2, ScaleType.FIT_XY, 2}, {1, 0, ScaleType.FIT_CENTER, 0}, {5, -1, ScaleType.CENTER_CROP, Integer.MAX_VALUE}};
        for (Object[] c : cases) {
            AnimView view = create(file, (Integer) c[0], (Integer) c[1]);
            assertEquals(c[2], field(view, "scaleType"));
            assertEquals(c[3], field(view, "playLoop"));
        }
    }

    /**
     * Reads a private AnimView field by reflection, since the view offers no getter for it here.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = AnimView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
