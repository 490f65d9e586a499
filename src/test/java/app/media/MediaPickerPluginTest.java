package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norviza.ttchat.MainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import app.media.scan.AudioFileFilter;
import host.Dart;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class MediaPickerPluginTest {

    @Test
    public void getAudioMediaJoinsTheMediaStoreAndTheMusicFolders() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dart dart = new Dart(activity.getFlutterEngine());
        Device device = new Device();
        device.file("Recordings/talk.mp3", 600_000);
        device.media("Recordings/talk.mp3", Map.of("title", "Talk", "mime_type", "audio/mpeg", "duration", 20_000, "date_modified", 100));
        device.file("Recordings/short.mp3", 600_000);
        device.media("Recordings/short.mp3", Map.of("title", "Short", "mime_type", "audio/mpeg", "duration", 5_000));
        device.file("Music/song.flac", 700_000);
        device.file("Music/tiny.mp3", 1000);
        device.file("Download/notes.txt", 700_000);

        JSONArray items = new JSONArray((String) dart.call("com.dorratro/media_picker", "getAudioMedia", null));
        assertEquals(2, items.length());
        assertEquals("song", items.getJSONObject(0).getString("name"));
        assertEquals("audio/flac", items.getJSONObject(0).getString("mime"));
        assertEquals("Talk", items.getJSONObject(1).getString("name"));
        assertEquals(20_000, items.getJSONObject(1).getLong("duration"));
        assertEquals("Android 15", dart.call("com.dorratro/media_picker", "getPlatformVersion", null));
    }

    @Test
    public void audioFilesAreKnownByExtensionAndMimeType() {
        assertTrue(AudioFileFilter.INSTANCE.isAudioFile("/sdcard/Music/a.MP3"));
        assertFalse(AudioFileFilter.INSTANCE.isAudioFile("/sdcard/Music/a.txt"));
        assertFalse(AudioFileFilter.INSTANCE.isAudioFile("/sdcard/Music/mp3"));
        assertTrue(AudioFileFilter.INSTANCE.isAudioMimeType("audio/mpeg"));
        assertFalse(AudioFileFilter.INSTANCE.isAudioMimeType("video/mp4"));
        assertFalse(AudioFileFilter.INSTANCE.isAudioMimeType(null));
    }
}
