package app.shell;

import static org.junit.Assert.assertEquals;

import com.norviza.ttchat.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import host.Dart;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class MultiOpenCheckPluginTest {

    @Test
    public void checksAnswerThroughTheChannel() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dart dart = new Dart(activity.getFlutterEngine());
        new Device();
        assertEquals(false, dart.call("multi_open_check", "isRoot", null));
        assertEquals(false, dart.call("multi_open_check", "isEmulator", null));
        // The host's files dir is not under /data/user/0/<package>, as in a cloned app.
        assertEquals(true, dart.call("multi_open_check", "doubleOpenByFileDir", null));
        // The first id is stored in shared media; a later, different id tells of another install or account.
        assertEquals(false, dart.call("multi_open_check", "checkCommonDir", List.of("device-1")));
        assertEquals(false, dart.call("multi_open_check", "checkCommonDir", List.of("device-1")));
        assertEquals(true, dart.call("multi_open_check", "checkCommonDir", List.of("device-2")));
        assertEquals(false, dart.call("multi_open_check", "checkCommonDir", List.of("")));
    }
}
