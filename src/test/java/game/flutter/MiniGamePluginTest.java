/*
 * Tests the mini game plugin: starting and closing a game through its channel, the platform view
 * the game renders into, and how the game waits for, keeps and loses that view. A shadow of the
 * engine delegate records host-to-engine calls in a static list, which engineGot polls.
 * GameManager.INSTANCE is a singleton that outlives each test, so stop() closes the game and
 * disposes the view after every test.
 */
package game.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.view.ViewGroup;

import org.cocos2dx.lib.ShadowCocosGameEngineJsbDelegate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import app.glview.render.GLTextureView;
import com.norviza.ttchat.MainActivity;
import game.config.GameManager;
import host.Dart;
import io.flutter.plugin.platform.PlatformView;

@RunWith(RobolectricTestRunner.class)
public class MiniGamePluginTest {
    private MainActivity activity;
    private Dart dart;
    private PlatformView view;
    /**
     * Passed to startGame as the game's directory.
     */
    private final String dir = new File(System.getProperty("java.io.tmpdir"), "game1").getPath();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = new Dart(activity.getFlutterEngine());
        // The recorded calls are static and outlive a test, so they are cleared before each one.
        ShadowCocosGameEngineJsbDelegate.calls.clear();
    }

    @After
    public void stop() {
        dart.call("gameplugin", "closeGame", null);
        disposeView();
        // Lets the posted close and dispose work run before the next test builds its activity.
        Dart.idle(50);
    }

    private void disposeView() {
        if (view == null) return;
        ((ViewGroup) view.getView().getParent()).removeView(view.getView());
        view.dispose();
        view = null;
    }

    private void createView() {
        // Builds the game's platform view through the factory registered as "cocosDelegate", with
        // id 0 and these creation arguments, then attaches it to the content view.
        view = activity.getFlutterEngine().getPlatformViewsController().getRegistry().getFactory("cocosDelegate")
                .create(activity, 0, List.of(360.0, 640.0));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view.getView());
    }

    private boolean engineGot(String prefix) {
        // Polls for about 200 rounds of idle(10), at least 2 s in all, for a recorded call that
        // starts with the prefix.
        for (int i = 0; i < 200; i++) {
            for (String call : ShadowCocosGameEngineJsbDelegate.calls) if (call.startsWith(prefix)) return true;
            Dart.idle(10);
        }
        return false;
    }

    @Test
    public void aGameStartsInTheViewHearsTheNetworkAndStops() {
        createView();
        assertEquals(true, dart.call("gameplugin", "startGame", dir));
        assertEquals(true, dart.call("gameplugin", "isGameRunning", null));
        // The engine is up once the render thread drew: then host -> engine calls arrive.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Waits up to 200 rounds for the shared GL thread to exist, then 300 ms more.
        for (int i = 0; i < 200 && GLTextureView.Companion.getShareGLThread() == null; i++) Dart.idle(10);
        Dart.idle(300);
        // Calls onAvailable on every registered callback with a Network built by reflection.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(ReflectionHelpers.callConstructor(Network.class, ReflectionHelpers.ClassParameter.from(int.class, 7)));
        }
        assertTrue(engineGot("networkChange {\"isConnected\":true"));
        // The tip count reaches the engine unchanged, as showTips 3.
        dart.call("gameplugin", "notifyTips", 3);
        assertTrue(engineGot("showTips 3"));

        assertEquals(true, dart.call("gameplugin", "closeGame", null));
        assertEquals(false, dart.call("gameplugin", "isGameRunning", null));
        // Closing leaves the shared render thread alive: it parks in WAITING with its renderer
        // cleared, which is awaited for up to 100 rounds.
        Thread renderThread = GLTextureView.Companion.getShareGLThread();
        for (int i = 0; i < 100 && renderThread.getState() != Thread.State.WAITING; i++) Dart.idle(10);
        assertEquals(Thread.State.WAITING, renderThread.getState());
        assertEquals(null, GLTextureView.Companion.getShareGLThread().renderer);
    }

    @Test
    public void aGameStartedBeforeItsViewWaitsForItAndGoesBackToPendingWhenTheViewGoes() {
        // Without a view, the start is held as pending and the call answers false.
        assertEquals(false, dart.call("gameplugin", "startGame", dir));
        assertTrue(GameManager.INSTANCE.isPendingStart());
        assertFalse(GameManager.INSTANCE.isGameRunning());
        // A new view starts the pending game within the next 100 ms of idling.
        createView();
        Dart.idle(100);
        assertTrue(GameManager.INSTANCE.isGameRunning());
        // A view that at once takes the disposed one's place keeps the game running.
        disposeView();
        createView();
        Dart.idle(100);
        assertTrue(GameManager.INSTANCE.isGameRunning());
        // With no view taking its place, the running game goes back to pending.
        disposeView();
        Dart.idle(100);
        assertTrue(GameManager.INSTANCE.isPendingStart());
        // A closed game stays closed when a view comes again.
        assertEquals(true, dart.call("gameplugin", "closeGame", null));
        // After closeGame nothing is pending, so the new view starts nothing.
        createView();
        Dart.idle(100);
        assertFalse(GameManager.INSTANCE.isGameRunning());
    }

    @Test
    public void withoutAGameViewFactoryAStartRunsNothing() {
        createView();
        // Clearing the factory on the shared singleton makes startGame answer false even with a
        // view attached.
        GameManager.INSTANCE.setFactory(null);
        assertEquals(false, dart.call("gameplugin", "startGame", dir));
        assertFalse(GameManager.INSTANCE.isGameRunning());
    }
}
