// Stands in for Tencent Mars xlog (native, not served): appends plain-text lines to <logDir>/<namePrefix>_<yyyyMMdd>.xlog.
package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Xlog {
    private static int level;
    private static String logDir;
    private static String namePrefix;

    /** mode, cacheDir, cacheDays and pubkey are taken and not used: lines are written at once, unencrypted. */
    public static void appenderOpen(int level, int mode, String cacheDir, String logDir, String namePrefix,
                                    int cacheDays, String pubkey) {
        new File(logDir).mkdirs();
        Xlog.level = level;
        Xlog.namePrefix = namePrefix;
        Xlog.logDir = logDir;
    }

    /** Console output is the logcat writer's part here. */
    public static void setConsoleLogOpen(boolean isOpen) {
    }

    public void logV(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write(0, "V", tag, pid, tid, log);
    }

    public void logD(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write(1, "D", tag, pid, tid, log);
    }

    public void logI(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write(2, "I", tag, pid, tid, log);
    }

    public void logW(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write(3, "W", tag, pid, tid, log);
    }

    public void logE(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write(4, "E", tag, pid, tid, log);
    }

    /** Nothing is buffered. */
    public void appenderFlush(boolean isSync) {
    }

    /** Lines logged after this are dropped until the next appenderOpen. */
    public void appenderClose() {
        logDir = null;
    }

    private static synchronized void write(int lineLevel, String levelName, String tag, int pid, long tid, String log) {
        if (logDir == null || lineLevel < level) {
            return;
        }
        Date now = new Date();
        File file = new File(logDir, namePrefix + "_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".xlog");
        try (FileWriter out = new FileWriter(file, StandardCharsets.UTF_8, true)) {
            out.write("[" + levelName + "][" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)
                    + "][" + pid + ", " + tid + "][" + tag + "] " + log + "\n");
        } catch (IOException e) {
            // A line that cannot be written is dropped.
        }
    }
}
