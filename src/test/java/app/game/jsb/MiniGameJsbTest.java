package app.game.jsb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;

import com.dorratro.tt.gamebaselib.GameJsbHelper;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.ShadowCocosGameEngineJsbDelegate;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.shared.kit.base.util.Md5Utils;
import app.storage.StorageHolder;
import com.norviza.ttchat.MainActivity;
import host.Dart;
import host.Device;
import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.platform.PlatformView;
import storage.cocos.CocosLocalStorage;

@RunWith(RobolectricTestRunner.class)
public class MiniGameJsbTest {
    private MainActivity activity;
    private Dart dart;
    private PlatformView view;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = new Dart(activity.getFlutterEngine());
        new Device();
        // The recorded engine calls are cleared so that received only sees this test's answers.
        ShadowCocosGameEngineJsbDelegate.calls.clear();
    }

    @After
    public void stop() {
        // The view is removed from its parent before dispose, and a short idle lets the close
        // finish.
        dart.call("gameplugin", "closeGame", null);
        if (view != null) {
            ((ViewGroup) view.getView().getParent()).removeView(view.getView());
            view.dispose();
        }
        Dart.idle(50);
    }

    private void startGame() {
        startGame(activity);
    }

    private void startGame(android.app.Activity in) {
        // The creation arguments 360.0 and 640.0 reappear as windowWidth and windowHeight in
        // getSystemInfoSync.
        view = activity.getFlutterEngine().getPlatformViewsController().getRegistry().getFactory("cocosDelegate")
                .create(in, 0, List.of(360.0, 640.0));
        ((ViewGroup) in.findViewById(android.R.id.content)).addView(view.getView());
        // The game path is the "g" folder in the cache dir, where a test can put a jsb-calls.txt
        // before starting.
        dart.call("gameplugin", "startGame", new File(activity.getCacheDir(), "g").getPath());
        // Waits at most 300 times 10 ms for the engine to report type 1.
        for (int i = 0; i < 300 && GameJsbHelper.INSTANCE.getEngineType() != 1; i++) Dart.idle(10);
    }

    private boolean received(List<String> list, String part) {
        // Polls up to 300 times with 10 ms of main-thread idle between checks and returns false if
        // the text never shows up.
        for (int i = 0; i < 300; i++) {
            for (String s : list) if (s.contains(part)) return true;
            Dart.idle(10);
        }
        return false;
    }

    /** As the engine would: a game call on its own thread, while the main thread runs. */
    private static <T> T onEngineThread(java.util.concurrent.Callable<T> call) throws Exception {
        // Holds either the call's result or the exception it threw, so either one can cross back
        // to the test thread.
        AtomicReference<Object> out = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                out.set(call.call());
            } catch (Exception e) {
                out.set(e);
            }
        });
        thread.start();
        while (thread.isAlive()) Dart.idle(10);
        // An exception from the engine thread is thrown again on the test thread.
        if (out.get() instanceof Exception) throw (Exception) out.get();
        @SuppressWarnings("unchecked") T t = (T) out.get();
        return t;
    }

    @Test
    public void gameCallsReachTheirHostMethodsAndAnswersReachTheEngine() throws Exception {
        startGame();
        JSONObject info = new JSONObject(GameJsbHelper.getSystemInfoSync());
        assertEquals(360, info.getInt("windowWidth"));
        assertEquals(640, info.getInt("windowHeight"));
        assertEquals("Android", info.getString("platform"));
        // With no room and no mic set up, the room info is room type 0 and the mic info is empty.
        assertEquals("{\"roomType\":0}", GameJsbHelper.getRoomInfo());
        assertEquals("", GameJsbHelper.getMyMicInfo());
        GameJsbHelper.prepareV2T();
        GameJsbHelper.showToast("hi");
        assertTrue(received(dart.received, "gameplugin showToast \"hi\""));
        // A non-JSON argument makes the engine receive a result with ret -20001.
        GameJsbHelper.isFollowUsers("not json");
        assertTrue(received(ShadowCocosGameEngineJsbDelegate.calls, "isFollowUsersResult {\"ret\":-20001"));

        // Dart's login answer; the string ids "7" and "9" reach Dart as [7,9], and the answer
        // comes back to the engine as loginV2Result.
        dart.answers.put("gameplugin login", Map.of("ret", 0, "msg", "ok", "result", Map.of("code", "c1")));
        GameJsbHelper.loginV2("7", "9");
        assertTrue(received(dart.received, "gameplugin login [7,9]"));
        assertTrue(received(ShadowCocosGameEngineJsbDelegate.calls, "loginV2Result {\"ret\":0,\"msg\":\"ok\",\"result\":{\"code\":\"c1\""));
    }

    @Test
    public void theGameSavesAPictureToTheAlbumAndGoesOn() throws Exception {
        File picture = new File(activity.getFilesDir(), "tgame/shot.png");
        picture.getParentFile().mkdirs();
        java.nio.file.Files.write(picture.toPath(), new byte[]{1, 2, 3});
        File game = new File(activity.getCacheDir(), "g");
        game.mkdirs();
        java.nio.file.Files.writeString(new File(game, "jsb-calls.txt").toPath(), "savePathToAlbum " + picture
                + "\nsavePathToAlbum " + new File(picture.getParent(), "missing.png") + "\nshowToast after\n");
        startGame();
        assertTrue(received(dart.received, "gameplugin showToast \"after\""));
        List<String> logs = new java.util.ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("mini_game_jsb_delegate")) logs.add(item.msg);
        // The two saves log success and failure in that order of files.
        assertTrue(logs.toString(), logs.contains("savePathToAlbum isSuccess:true") && logs.contains("savePathToAlbum isSuccess:false"));
        File[] saved = new File(StorageHolder.INSTANCE.getStoragePaths().getPictureDir()).listFiles();
        // Only the existing picture is copied into the picture directory, and the copy keeps a
        // .png name.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
    }

    @Test
    public void aModuleDartCreatesAnswersTheGameThroughDart() throws Exception {
        startGame();
        // Dart registers module "pay", scope "shop", with the single method "buy".
        dart.send("dev.flutter.pigeon.TGameJsbModuleHostApi.create", List.of("pay", "shop", List.of("buy")));
        String answer = onEngineThread(() -> GameJsbHelper.runClientFunction("pay", "shop", "buy", "{\"id\":1}", 5));
        // Dart receives module, scope, method, the call id 5 and then the JSON parameters.
        assertTrue(received(dart.received, "dev.flutter.pigeon.TGameJsbModuleFlutterApi.invokeMethod [\"pay\",\"shop\",\"buy\",5,\"{\\\"id\\\":1}\""));
        assertEquals(0, new JSONObject(answer).getInt("code"));
        // An unregistered method in a known module answers code -5; an unknown module answers -4.
        assertEquals(-5, new JSONObject(onEngineThread(() -> GameJsbHelper.runClientFunction("pay", "shop", "sell", "{}", 6))).getInt("code"));
        assertEquals(-4, new JSONObject(onEngineThread(() -> GameJsbHelper.runClientFunction("none", "", "buy", "{}", 7))).getInt("code"));
        // The built-in "sdk" module lists its supported functions; "feedback" passes its raw text
        // on to Dart.
        String functions = new JSONObject(onEngineThread(() -> GameJsbHelper.runClientFunction("sdk", "", "supportFunctions", "{}", 8))).getString("result");
        assertTrue(functions.contains("feedback"));
        onEngineThread(() -> GameJsbHelper.runClientFunction("sdk", "", "feedback", "no content yet", 9));
        assertTrue(received(dart.received, "gameplugin feedback \"no content yet\""));
    }

    @Test
    public void anActivityAttachedAgainHostsTheGameAndTakesDartsModules() throws Exception {
        android.app.Activity next = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The engine is moved to a plain activity, and startGame then puts the game's view into
        // that activity.
        activity.getFlutterEngine().getActivityControlSurface().attachToActivity(next);
        startGame(next);
        // The game's surface lies in the view shown in the new activity.
        assertTrue(((ViewGroup) view.getView()).getChildCount() > 0);
        dart.send("dev.flutter.pigeon.TGameJsbModuleHostApi.create", List.of("pay", "shop", List.of("buy")));
        assertEquals(0, new JSONObject(onEngineThread(() -> GameJsbHelper.runClientFunction("pay", "shop", "buy", "{}", 5))).getInt("code"));
    }

    private static byte[] zip(String name, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream in try-with-resources finishes the archive before its bytes are read.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes());
        }
        return bytes.toByteArray();
    }

    @Test
    public void gameFilesComeFromTheServerAndAreCheckedAndCached() throws Exception {
        byte[] zip = zip("main.js", "game");
        byte[] ttJs = "tt".getBytes();
        AtomicInteger hits = new AtomicInteger();
        java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each request is counted; paths starting with /held block until the latch opens, paths
        // ending in .zip get the archive, and any other path gets "tt".
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            if (exchange.getRequestURI().getPath().startsWith("/held")) {
                try {
                    held.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            byte[] body = exchange.getRequestURI().getPath().endsWith(".zip") ? zip : ttJs;
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            // MD5 of the archive as 32 lowercase hex digits; %032x keeps any leading zeros.
            String md5 = String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(zip)));
            // The downloaded zip is unpacked; the engine scripts shipped here are placeholders, so their check refuses them.
            assertEquals("file copy error", prepareError(Map.of("gameId", "7", "gameVersion", "1", "gameUrl", base + "g.zip", "gameMd5", md5)));
            // A failed check leaves no directory for game 7, version 1.
            assertFalse(new File(CocosGameFiles.INSTANCE.getGameDir("7", "1")).exists());
            // The same archive checked against the wrong hash "0" is reported as "download
            // failed".
            assertEquals("download failed", prepareError(Map.of("gameId", "7", "gameVersion", "2", "gameUrl", base + "g.zip", "gameMd5", "0")));

            // A recorded version whose directory exists answers at once, without a download.
            MiniGameHelper.INSTANCE.saveLocalVersion("7", "3");
            String dir = CocosGameFiles.INSTANCE.getGameDir("7", "3");
            new File(dir).mkdirs();
            // The hit count is read here so the next call can be shown to make no request.
            int before = hits.get();
            assertEquals(dir, dart.call("gameplugin", "prepareGame", Map.of("gameId", "7", "gameVersion", "3", "gameUrl", base + "g.zip", "gameMd5", md5)));
            assertEquals(before, hits.get());

            // The first call downloads tt.js and checks its MD5; the second finds a matching file,
            // so across both calls the hit count rises by only one.
            assertEquals(true, dart.call("gameplugin", "checkOrUpdateTTJSFile", Map.of("url", base + "tt.js", "md5", Md5Utils.md5("tt"))));
            assertTrue(new File(CocosGameFiles.INSTANCE.getTtJsDir()).isFile());
            assertEquals(true, dart.call("gameplugin", "checkOrUpdateTTJSFile", Map.of("url", base + "tt.js", "md5", Md5Utils.md5("tt"))));
            assertEquals(before + 1, hits.get());

            // A download still running while a recorded version is asked for answers its own caller.
            List<String> answers = new java.util.concurrent.CopyOnWriteArrayList<>();
            // Version 4's download blocks in the server until the latch opens, and its wrong hash
            // makes its own callback receive "download failed".
            MiniGameHelper.INSTANCE.prepareGame("7", "4", base + "held.zip", "0", (path, error) -> {
                answers.add(error);
                return kotlin.Unit.INSTANCE;
            });
            // While that download waits, version 3 is answered from its recorded directory.
            assertEquals(dir, dart.call("gameplugin", "prepareGame", Map.of("gameId", "7", "gameVersion", "3", "gameUrl", base + "g.zip", "gameMd5", md5)));
            held.countDown();
            // Polls for up to 3 seconds for the blocked download to report.
            for (int i = 0; i < 300 && answers.isEmpty(); i++) Dart.idle(10);
            assertEquals(List.of("download failed"), answers);
        } finally {
            server.stop(0);
        }
    }

    private String prepareError(Map<String, String> args) {
        // Returns null when Dart gets a path back, otherwise the FlutterException's message.
        try {
            dart.call("gameplugin", "prepareGame", args);
            return null;
        } catch (FlutterException e) {
            return e.getMessage();
        }
    }

    @Test
    public void theVersionCacheKeepsTwo() {
        // The first two versions of a game return ""; saving a version already kept returns null.
        assertEquals("", MiniGameHelper.INSTANCE.saveLocalVersion("8", "1"));
        assertEquals("", MiniGameHelper.INSTANCE.saveLocalVersion("8", "2"));
        assertNull(MiniGameHelper.INSTANCE.saveLocalVersion("8", "2"));
        // A third version pushes out the oldest one and returns it: after 1 and 2, saving 3
        // returns "1" and saving 4 returns "2".
        assertEquals("1", MiniGameHelper.INSTANCE.saveLocalVersion("8", "3"));
        assertEquals("2", MiniGameHelper.INSTANCE.saveLocalVersion("8", "4"));
    }

    @Test
    public void theGamesLocalStorageRoundTrips() {
        // Game 12, version 3 selects the SharedPreferences file "cocos_12_3", which the assertions
        // read directly.
        Cocos2dxHelper.changeGameRootPath("/g", "12", "3");
        CocosLocalStorage storage = CocosLocalStorage.INSTANCE;
        storage.setItem("best", "42");
        assertEquals("42", storage.getItem("best"));
        // setItem writes through to that preferences file.
        assertEquals("42", activity.getSharedPreferences("cocos_12_3", Context.MODE_PRIVATE).getString("best", null));
        storage.removeItem("best");
        assertNull(storage.getItem("best"));
        storage.setItem("a", "1");
        storage.clearAll();
        assertNull(storage.getItem("a"));
        // clearAll also removes the key from the preferences file, not only from what getItem
        // returns.
        assertFalse(activity.getSharedPreferences("cocos_12_3", Context.MODE_PRIVATE).contains("a"));
    }
}
