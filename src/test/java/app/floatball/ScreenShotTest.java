/*
 * Robolectric tests, with native graphics so that views draw real pixels, follow a screenshot
 * started from the floating menu's "more" button. The flow goes from the storage permission check
 * to the capture consent screen, then to the image path sent to Dart as setAppScreenShot. Setup
 * clears the static CaptureResult, starts the activity, the device double and the ball, and lets
 * started activities settle. The helpers more and consent have to run in that order: the consent
 * screen they answer is the one that "more" launched.
 */
package app.floatball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

import com.example.ttchat_floating_ball.service.FloatingBallService;
import com.example.ttchat_floating_ball.service.ScreenShotService;
import com.example.ttchat_floating_ball.util.screen_shot.ScreenShotPermissionActivity;
import com.example.ttchat_floating_ball.util.screen_shot.StoragePermissionActivity;
import com.norviza.ttchat.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.util.Map;

import app.capture.permission.CaptureResult;
import app.report.extra.ImageExtra;
import app.floating.window2.FloatingBallWindow;
import host.Dart;
import host.Device;
import host.ScreenCapture;
import host.ServiceHost;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenShotTest {
    private static final String CH = "ttchat_floating_ball";
    private MainActivity activity;
    private Dart dart;
    private Device device;
    private FloatingBallService service;

    @Before
    public void start() throws Exception {
        // CaptureResult keeps its state in static fields, so a consent result from an earlier test
        // is cleared here.
        CaptureResult.storeResult(null, 0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = new Dart(activity.getFlutterEngine());
        device = new Device();
        ShadowSettings.setCanDrawOverlays(true);
        dart.call(CH, "showFloatingBall", Map.of("myUserId", "u1", "isMale", true, "myNickName", "Ann", "myAvatarUrl", ""));
        Dart.idle(100);
        // Runs the activity and service starts left pending by showFloatingBall.
        device.settle();
        service = (FloatingBallService) ServiceHost.get(FloatingBallService.class);
    }

    /** Opens the menu and taps its "more" button; the app's activities it starts are launched. */
    private void more() throws Exception {
        // Firing the show listener opens the menu, as a tap on the ball would.
        service.showListener.call();
        Dart.idle(100);
        service.floatingMenu.contentView.tabViews.moreButton.performClick();
        Dart.idle(100);
        // The activities the tap started are launched, and device.top becomes the newest one.
        device.settle();
    }

    /** The user's answer on the consent screen the top activity asked for. */
    private void consent(int resultCode) throws Exception {
        // Hands the top activity's pending startActivityForResult the given result code and an
        // empty Intent, as the system would after the user answers.
        ShadowActivity top = shadowOf(device.top);
        top.receiveResult(top.getNextStartedActivityForResult().intent, resultCode, new Intent());
        // 600 ms of idle gives the capture work that follows consent time to finish.
        Dart.idle(600);
        device.settle();
    }

    private boolean shot() {
        // True once Dart has received a setAppScreenShot call of any kind.
        return dart.received.stream().anyMatch(s -> s.startsWith(CH + " setAppScreenShot"));
    }

    @Test
    public void moreWithStorageAndConsentCapturesTheScreenWithoutTheBall() throws Exception {
        // The ball starts past the screen's right edge under Robolectric: move it onto the screen.
        View ball = ScreenCapture.windows().stream().filter(v -> v instanceof FloatingBallWindow.FloatingBallView).findFirst().get();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getLayoutParams();
        // x 40 puts the ball on screen; updateViewLayout applies the change to its window.
        params.x = 40;
        ((WindowManager) ball.getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(ball, params);
        // With storage permission already granted, "more" goes straight to the capture consent
        // activity.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        more();
        assertTrue(device.top instanceof ScreenShotPermissionActivity);
        consent(Activity.RESULT_OK);

        String sent = dart.received.stream().filter(s -> s.startsWith(CH + " setAppScreenShot")).findFirst().orElse(null);
        assertNotNull(dart.received.toString(), sent);
        // The regex pulls imagePath out of the JSON sent to Dart, and escaped slashes are turned
        // back into "/".
        String path = sent.replaceAll(".*\"imagePath\":\"([^\"]+)\".*", "$1").replace("\\/", "/");
        Bitmap image = BitmapFactory.decodeFile(path);
        assertNotNull(sent, image);
        // The shot is as wide as the display, so it covers the whole screen.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, image.getWidth());
        assertTrue(new File(path).getParentFile().getPath().endsWith("Pictures/Screenshots"));
        // The capturing flag is cleared once the capture ends.
        assertFalse(CaptureResult.capturing);
        // The capture ran as a foreground service whose notification has a small icon.
        assertNotNull(device.foreground(ScreenShotService.class).getSmallIcon());
        // The ball is back on screen, but not in the shot.
        assertTrue(ball.isShown());
        Bitmap drawn = Bitmap.createBitmap(ball.getWidth(), ball.getHeight(), Bitmap.Config.ARGB_8888);
        ball.draw(new Canvas(drawn));
        int[] at = new int[2];
        ball.getLocationOnScreen(at);
        int x = ball.getWidth() / 2, y = ball.getHeight() / 2;
        // The ball's centre is drawn opaque, so a different pixel at the same place in the shot
        // shows that the ball was hidden while capturing.
        assertTrue(Color.alpha(drawn.getPixel(x, y)) > 0);
        assertTrue(image.getPixel(at[0] + x, at[1] + y) != drawn.getPixel(x, y));
        // What the shot shows elsewhere is the activity's window as it is on screen.
        View screen = activity.getWindow().getDecorView();
        Bitmap window = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(window));
        screen.getLocationOnScreen(at);
        // Two sample points, one in the middle at three quarters of the height and one 5 px in
        // from the bottom-right corner, must be opaque and match the activity window's own
        // drawing.
        for (int[] p : new int[][]{{screen.getWidth() / 2, screen.getHeight() * 3 / 4}, {screen.getWidth() - 5, screen.getHeight() - 5}}) {
            assertEquals(255, Color.alpha(image.getPixel(at[0] + p[0], at[1] + p[1])));
            assertEquals(window.getPixel(p[0], p[1]), image.getPixel(at[0] + p[0], at[1] + p[1]));
        }
    }

    @Test
    public void refusedConsentOrStorageEndsWithoutAShot() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        more();
        consent(Activity.RESULT_CANCELED);
        // A cancelled consent stores no result and sends nothing to Dart.
        assertFalse(CaptureResult.hasResult());
        assertFalse(shot());

        // Again from the "more" button's event, without storage this time.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // With storage denied, the ImageExtra event brings up the storage permission activity
        // before any consent screen.
        EventBus.getDefault().post(new ImageExtra());
        Dart.idle(100);
        device.settle();
        assertTrue(device.top instanceof StoragePermissionActivity);
        ShadowActivity.PermissionsRequest asked = shadowOf(device.top).getLastRequestedPermission();
        // The denial is delivered to the activity's own permission callback, using the request
        // code it asked with.
        device.top.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Dart.idle(100);
        device.settle();
        assertTrue(device.top instanceof StoragePermissionActivity);
        // After the denial, the storage activity finishes without going on to capture.
        assertTrue(device.top.isFinishing());
        assertFalse(shot());
    }
}
