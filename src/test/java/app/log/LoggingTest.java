/*
 * Checks the logging plugin end to end. Each test builds MainActivity and sends plugin calls
 * through the Dart channel double. Logcat output is read back through ShadowLog, and the current
 * main xlog file through mainLog and read. Zips returned by the collect calls are opened with
 * zipped. The crash tests call the main thread's uncaught handler and check three things: the
 * report sent to Dart, the hand-off to the default handler installed in setup, and the crash file
 * in a later collection. Setup must run before the activity is built, so that the process-wide
 * logging state starts empty each time.
 */
package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.util.Log;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipFile;

import app.logging.adapter.XlogLogger;
import app.loghelper.LogHelper;
import com.norviza.ttchat.MainActivity;
import host.Dart;

/** Logging plugin "loggerplugin", log collection and crash capture, with the app started as a new process would. */
@RunWith(RobolectricTestRunner.class)
public class LoggingTest {
    /**
     * Holds every throwable that reached the default handler installed in setup. The crash tests
     * expect exactly their crash here, which shows the app's handler passes it on once.
     */
    private final List<Throwable> platformHandled = new ArrayList<>();
    /**
     * Keeps the previous default handler so restore can reinstate it. Without this, later tests in
     * the same JVM would keep routing uncaught exceptions into this test's list.
     */
    private Thread.UncaughtExceptionHandler before;
    private Dart dart;
    private File logDir;

    @Before
    public void startAsANewProcess() {
        // Process-wide state is set once a process by MainActivity; tests share one JVM, so clear it as a new process
        // would have it. The platform's own default handler is what the app's crash handler hands on to.
        LogHelper.logConfig = null;
        // Only XlogLogger writers are dropped; any other writer in Logger.writers stays
        // registered.
        Logger.writers.removeIf(w -> w instanceof XlogLogger);
        before = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before the activity is built, so the handler the app sets during setup finds
        // this lambda as the one to hand on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> platformHandled.add(e));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = new Dart(activity.getFlutterEngine());
        logDir = new File(LogHelper.INSTANCE.getLogDir());
        // Clears the logcat lines written during setup, so each test's ShadowLog indexes start at
        // its own first line.
        ShadowLog.clear();
    }

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    @Test
    public void eachLevelGoesToLogcatAndTheLogFile() throws Exception {
        String[] methods = {"verbose", "debug", "info", "warn", "error", "fatal"};
        // The two arrays line up by index, six entries each. fatal has no priority of its own here
        // and is expected at ERROR.
        int[] priorities = {Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR, Log.ERROR};
        for (int i = 0; i < methods.length; i++) {
            assertEquals(true, dart.call("loggerplugin", methods[i], List.of("T", "line " + methods[i])));
            // get(i) is valid because the log was cleared in setup and each call adds one item for
            // tag T. Item i is therefore the line for methods[i].
            ShadowLog.LogItem item = ShadowLog.getLogsForTag("T").get(i);
            assertEquals(priorities[i], item.type);
            assertEquals("line " + methods[i], item.msg);
        }
        // The file is read only after flush, so all six lines written above are expected in it.
        assertEquals(true, dart.call("loggerplugin", "flush", false));
        String text = read(mainLog());
        // The file marks the level in brackets. fatal is written as [E], matching its ERROR
        // priority in logcat.
        assertTrue(text.contains("[W]") && text.contains("[T] line warn"));
        assertTrue(text.contains("[E]") && text.contains("[T] line fatal"));
    }

    @Test
    public void mainActivitysLogLineLandsInTheXlogFile() throws Exception {
        // mainLog has already asserted there is exactly one current log; this also requires it to
        // sit directly in the plugin's log dir.
        assertTrue(mainLog().getParentFile().equals(logDir));
        // The line MainActivity logged during setup is found without any flush call in this test.
        assertTrue(read(mainLog()).contains("[MainActivity] onCreate: null"));
    }

    @Test
    public void collectLogsZipsTheLogFilesAndDeleteRemovesTheZip() throws Exception {
        dart.call("loggerplugin", "info", List.of("T", "hello"));
        dart.call("loggerplugin", "flush", null);
        // With an empty collect_files list, the zip holds the log files. Its entry named after the
        // current main log contains the line logged just above.
        String zip = (String) dart.call("loggerplugin", "collectLogs", Map.of("collect_files", List.of()));
        assertTrue(zipped(zip).get(mainLog().getName()).contains("[T] hello"));

        // extra.txt is placed outside the log dir, in its parent. Entries of type 0 name a file by
        // path, and the zip entry takes only the file's base name.
        File extra = new File(logDir.getParentFile(), "extra.txt");
        Files.writeString(extra.toPath(), "extra");
        String files = (String) dart.call("loggerplugin", "collectFiles",
                Map.of("collect_files", List.of(Map.of("type", 0, "path", extra.getPath()))));
        assertEquals(Map.of("extra.txt", "extra"), zipped(files));
        // An empty list yields an empty string rather than a zip path.
        assertEquals("", dart.call("loggerplugin", "collectFiles", Map.of("collect_files", List.of())));

        // Deleting by file_name answers true while the file existed and false once nothing is left
        // to remove.
        assertEquals(true, dart.call("loggerplugin", "deleteCollectLogs", Map.of("file_name", zip)));
        assertFalse(new File(zip).exists());
        assertEquals(false, dart.call("loggerplugin", "deleteCollectLogs", Map.of("file_name", zip)));
    }

    @Test
    public void anUncaughtExceptionReachesDartAndItsCrashFileIsCollected() throws Exception {
        // Calling the handler directly keeps the test thread alive. The handler is the thread's
        // own or, if none is set, its thread group's, which passes the exception to the default
        // handler.
        Thread main = Looper.getMainLooper().getThread();
        IllegalStateException crash = new IllegalStateException("boom");
        main.getUncaughtExceptionHandler().uncaughtException(main, crash);
        // Each entry of dart.received is one message sent to Dart: channel, method, then the JSON
        // arguments.
        String sent = dart.received.get(0);
        assertTrue(sent, sent.startsWith("com.norviza.ttchat onCrash {"));
        // message is the class and method where the exception was created, here the test itself.
        // cause is its toString followed by a newline and the stack trace.
        assertTrue(sent.contains("\"message\":\"app.log.LoggingTest.anUncaughtExceptionReachesDartAndItsCrashFileIsCollected\""));
        assertTrue(sent.contains("\"cause\":\"java.lang.IllegalStateException: boom\\n"));
        assertEquals(List.of(crash), platformHandled);

        String zip = (String) dart.call("loggerplugin", "collectLogs", Map.of("collect_files", List.of()));
        // The crash is also written to UncaughtException.txt, which the next collectLogs includes.
        assertTrue(zipped(zip).get("UncaughtException.txt").contains("IllegalStateException: boom"));
    }

    @Test
    public void aCrashIsReportedAtItsInnermostCause() {
        Thread main = Looper.getMainLooper().getThread();
        // The outer exception wraps the one made in innerCause. The report therefore names
        // innerCause as the message and IllegalArgumentException: inner as the cause.
        main.getUncaughtExceptionHandler().uncaughtException(main, new RuntimeException("outer", innerCause()));
        String sent = dart.received.get(0);
        assertTrue(sent.contains("\"message\":\"app.log.LoggingTest.innerCause\""));
        assertTrue(sent.contains("\"cause\":\"java.lang.IllegalArgumentException: inner\\n"));
    }

    /**
     * A separate method, so the innermost cause's top frame names a method other than the test.
     */
    private static Throwable innerCause() {
        return new IllegalArgumentException("inner");
    }

    @Test
    public void logsWithTimeTakesTheDaysOfTheRangeOrElseTheNewestLog() throws Exception {
        // Four dated logs are made in the log dir, and the range below covers the second and third
        // of them. A range matching none of them makes the call fall back to the newest log only.
        for (String day : new String[] {"20240101", "20240102", "20240103", "20240105"}) {
            File f = new File(logDir, "main_" + day + ".xlog");
            Files.writeString(f.toPath(), day);
            // Pushes each file's modification time back by 86,400,000 ms, one day. The current
            // main log then stays the newest and is the one picked by the fallback.
            f.setLastModified(f.lastModified() - 86_400_000L);
        }
        String zip = (String) dart.call("loggerplugin", "collectLogsWithTime",
                Map.of("collect_files", List.of(), "fromDate", "20240102", "toDate", "20240103"));
        // The names come out in order because zipped collects entries into a TreeMap.
        assertEquals(List.of("main_20240102.xlog", "main_20240103.xlog"), new ArrayList<>(zipped(zip).keySet()));

        zip = (String) dart.call("loggerplugin", "collectLogsWithTime",
                Map.of("collect_files", List.of(), "fromDate", "20230101", "toDate", "20230102"));
        assertEquals(List.of(mainLog().getName()), new ArrayList<>(zipped(zip).keySet()));
    }

    @Test
    public void deleteByPrefixRemovesOnlyTheMatchingFilesOfTheLogDir() throws Exception {
        for (String name : new String[] {"collect_1.zip", "collect_2.zip"}) {
            Files.writeString(new File(logDir, name).toPath(), name);
        }
        // file_prefix deletes every file in the log dir whose name starts with it, so both zips go
        // and the main log stays. A repeat call matching nothing answers false.
        assertEquals(true, dart.call("loggerplugin", "deleteCollectLogs", Map.of("file_prefix", "collect_")));
        assertFalse(new File(logDir, "collect_1.zip").exists() || new File(logDir, "collect_2.zip").exists());
        assertTrue(mainLog().exists());
        assertEquals(false, dart.call("loggerplugin", "deleteCollectLogs", Map.of("file_prefix", "collect_")));
    }

    @Test
    public void longLinesAreSplitForLogcatAndWholeInTheFile() throws Exception {
        // 2048 + 2048 + 904 = 5000 characters. Logcat receives three chunks labelled split-0 to
        // split-2, then the throwable as a fourth item with an empty message. The file keeps the
        // line whole, followed by the exception.
        String text = "a".repeat(2048) + "b".repeat(2048) + "c".repeat(904);
        Logger.error("T", text, new IOException("io"));
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("T");
        assertEquals("split-0 " + "a".repeat(2048), items.get(0).msg);
        assertEquals("split-1 " + "b".repeat(2048), items.get(1).msg);
        assertEquals("split-2 " + "c".repeat(904), items.get(2).msg);
        assertEquals("", items.get(3).msg);
        assertTrue(items.get(3).throwable instanceof IOException);
        assertEquals(4, items.size());
        assertTrue(read(mainLog()).contains("[T] " + text + "\njava.io.IOException: io"));
    }

    private File mainLog() {
        // Excludes the main_2024 files made by the time-range test, so exactly one file, the
        // current process's log, must remain.
        File[] logs = logDir.listFiles((d, name) -> name.startsWith("main_") && name.endsWith(".xlog") && !name.startsWith("main_2024"));
        assertEquals(1, logs.length);
        return logs[0];
    }

    private static String read(File file) throws IOException {
        return Files.readString(file.toPath(), StandardCharsets.UTF_8);
    }

    /** Entry name to text, in name order. */
    private static Map<String, String> zipped(String path) throws IOException {
        // A TreeMap, so the key order that callers compare against lists is sorted by entry name.
        Map<String, String> entries = new TreeMap<>();
        try (ZipFile zip = new ZipFile(path)) {
            zip.stream().forEach(e -> {
                try {
                    entries.put(e.getName(), new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                } catch (IOException ex) {
                    throw new RuntimeException(ex);
                }
            });
        }
        return entries;
    }
}
