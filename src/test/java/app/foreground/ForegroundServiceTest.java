/*
 * Robolectric tests check the foreground service that Dart starts over
 * "com.dorratro/foreground_service", and the notification that service shows. The first test
 * follows the start and stop calls through the events the device double reports from settle. The
 * second builds the notification directly from NotificationHelper's singleton config and checks
 * its flags, channel, icon and the intent it opens.
 */
package app.foreground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dorratro.fs.AppForegroundService;
import com.norviza.ttchat.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import host.Dart;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceTest {

    @Test
    public void startShowsTheNotificationAndStopEndsTheService() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dart dart = new Dart(activity.getFlutterEngine());
        Device device = new Device();
        device.settle(); // what the start itself did
        // The start call answers Dart with null; the work it triggers is reported by the next
        // settle.
        assertNull(dart.call("com.dorratro/foreground_service", "startForegroundService",
                Map.of("title", "In a room", "content", "Tap to return", "actionArgs", "ttchat://main?tab=1")));
        // Exactly two events, in this order: the service is created, then the notification is
        // shown as "title / content".
        assertEquals(List.of("service created: " + AppForegroundService.class.getName(), "notification shown: In a room / Tap to return"), device.settle());
        assertNotNull(device.foreground(AppForegroundService.class));

        // Stop also answers null; afterwards the service is destroyed and no foreground
        // notification is left for it.
        assertNull(dart.call("com.dorratro/foreground_service", "stopForegroundService", null));
        assertTrue(device.settle().contains("service destroyed: " + AppForegroundService.class.getName()));
        assertNull(device.foreground(AppForegroundService.class));
    }

    @Test
    public void theNotificationIsOngoingInASilentChannelAndOpensTheApp() {
        Context context = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The config is set on the shared singleton before buildNotification, which reads it.
        NotificationHelper.INSTANCE.setConfig(new NotifyInfo(Map.of("title", "T", "content", "C", "actionArgs", "ttchat://main?tab=2")));
        Notification n = NotificationHelper.INSTANCE.buildNotification(context);
        // The flags must be exactly ongoing and no-clear, with no other bit set.
        assertEquals(Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR, n.flags);
        assertEquals("channel_id_other", n.getChannelId());
        assertEquals(IconResIds.iconResId, n.getSmallIcon().getResId());
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created at low importance and named by the title string resource.
        assertEquals(NotificationManager.IMPORTANCE_LOW, nm.getNotificationChannel("channel_id_other").getImportance());
        assertEquals(context.getString(TextResIds.titleResId), nm.getNotificationChannel("channel_id_other").getName());
        // The content intent carries the main action and passes actionArgs on as the "action_arg"
        // extra.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.dorratro.ttchat.main", open.getAction());
        assertEquals("ttchat://main?tab=2", open.getStringExtra("action_arg"));
    }
}
