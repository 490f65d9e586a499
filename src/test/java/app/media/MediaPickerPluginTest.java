/*
 * Builds the activity and fills a Device with audio files, media-store rows and a text file. It
 * then calls getAudioMedia over the media picker channel and checks which items come back and with
 * what fields.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norviza.ttchat.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import host.Dart;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class MediaPickerPluginTest {

    @Test
    public void getAudioMediaJoinsTheMediaStoreAndTheMusicFolders() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dart dart = new Dart(activity.getFlutterEngine());
        Device device = new Device();
        // Worked cases: talk.mp3 is stored with a duration of 20,000, while short.mp3 has only
        // 5,000. tiny.mp3 is 1,000 bytes against 600,000 for the others. song.flac and LOUD.MP3
        // exist only as files in Music/.
        device.file("Recordings/talk.mp3", 600_000);
        device.media("Recordings/talk.mp3", Map.of("title", "Talk", "mime_type", "audio/mpeg", "duration", 20_000, "date_modified", 100));
        device.file("Recordings/short.mp3", 600_000);
        device.media("Recordings/short.mp3", Map.of("title", "Short", "mime_type", "audio/mpeg", "duration", 5_000));
        device.file("Music/song.flac", 700_000);
        device.file("Music/live-set.wav", 800_000);
        device.media("Music/live-set.wav", Map.of("title", "Live set", "artist", "Band", "mime_type", "audio/x-wav", "duration", 300_000, "date_modified", 200));
        device.file("Music/LOUD.MP3", 600_000);
        device.file("Music/tiny.mp3", 1000);
        device.file("Download/notes.txt", 700_000);

        JSONArray items = new JSONArray((String) dart.call("com.dorratro/media_picker", "getAudioMedia", null));
        Map<String, JSONObject> byName = new HashMap<>();
        // Items are keyed by name. A store title is used where one exists; otherwise the name is
        // the file's base name without extension, as with song and LOUD.
        for (int i = 0; i < items.length(); i++) byName.put(items.getJSONObject(i).getString("name"), items.getJSONObject(i));
        // The short, tiny and text files are refused; the song in both the store and Music/ comes once, as the store has it.
        assertEquals(4, items.length());
        assertEquals(Set.of("LOUD", "song", "Live set", "Talk"), byName.keySet());
        // For a file the store does not list, the mime type comes from its .flac extension.
        assertEquals("audio/flac", byName.get("song").getString("mime"));
        assertEquals(300_000, byName.get("Live set").getLong("duration"));
        assertEquals("Band", byName.get("Live set").getString("artist"));
        assertTrue(byName.get("Live set").getString("uri").startsWith("content://"));
        // Newest first.
        assertEquals("Talk", items.getJSONObject(3).getString("name"));
        assertEquals("Android 15", dart.call("com.dorratro/media_picker", "getPlatformVersion", null));
    }
}
