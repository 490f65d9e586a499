/*
 * Sends log calls to the xlog native appender, which the constructor opens once with paths, level
 * and name prefix from LogConfig. In debug mode the appender also writes to the console. In
 * release mode it needs a non-blank public key, and errors are also copied to Android logcat. log
 * picks the xlog method by level, and logError adds the stack trace and then goes through log.
 * report flushes or closes the appender using a numeric action code.
 */
package app.logging.adapter

import android.os.Looper
import com.tencent.mars.xlog.Log
import com.tencent.mars.xlog.Xlog
import app.logging.core.LogWriter
import app.logging.core.LogLevel
import app.logging.core.LogConfig

class XlogLogger(private val config: LogConfig) : LogWriter {

    private val xlog: Xlog

    init {
        // Both native libraries are loaded before the first Xlog call below.
        System.loadLibrary("c++_shared")
        System.loadLibrary("marsxlog")
        // A key from config is used when it is not null, even if it is blank; the built-in key is
        // used only when config returns null.
        val pub = config.publicKey() ?: PublicKey
        if (config.isDebug()) {
            Xlog.appenderOpen(
                config.logLevel().toCode(),// 日志级别
                0,
                config.cacheDir(),
                config.logDir(),
                config.namePrefix(),// 日志名称前缀
                0,
                pub // 加密公钥
            )
            Xlog.setConsoleLogOpen(true)
        } else {
            // In release mode a blank key throws, so no appender is opened and the logger is never
            // built.
            if (pub.isBlank()) {
                throw IllegalAccessError("public key cannot be blank!")
            } else {
                Xlog.appenderOpen(
                    config.logLevel().toCode(), 0,
                    config.cacheDir(),
                    config.logDir(),
                    config.namePrefix(),
                    0,
                    pub
                )
                Xlog.setConsoleLogOpen(false)
            }
        }

        xlog = Xlog()

        // Registers this instance behind xlog's static Log, so static calls reach the same
        // appender.
        Log.setLogImp(xlog)
    }

    override fun log(logLevel: LogLevel, tag: String, msg: String, pid: Int, tid: Long) {
        val mainLooper = Looper.getMainLooper()
        // Every call passes the main thread's id, whatever thread it runs on, next to the caller's
        // tid.
        val threadId = mainLooper.thread.id
        when (logLevel) {
            LogLevel.Debug -> xlog.logD(tag, "", "", 0, pid, tid, threadId, msg)
            LogLevel.Info -> xlog.logI(tag, "", "", 0, pid, tid, threadId, msg)
            LogLevel.Warn -> xlog.logW(tag, "", "", 0, pid, tid, threadId, msg)
            LogLevel.Error -> {
                xlog.logE(tag, "", "", 0, pid, tid, threadId, msg)
                if (!config.isDebug()) {//release模式额外处理
                    android.util.Log.e(tag, msg)
                }
            }
            LogLevel.Verbose -> xlog.logV(tag, "", "", 0, pid, tid, threadId, msg)
        }
    }

    override fun logError(
        tag: String,
        message: String,
        tr: Throwable,
        pid: Int,
        tid: Long
    ) {
        val genMsg = message + "\n" + android.util.Log.getStackTraceString(tr)
        log(LogLevel.Error, tag, genMsg, pid, tid)
    }

    override fun report(action: Int, data: Any?) {
        when (action) {
            // 1: flush, 2: close
            1 -> xlog.appenderFlush(data as Boolean)
            2 -> xlog.appenderClose()
        }
    }

    private companion object {
        private const val PublicKey =
            "f11ed7afc85b30c2af229f536a91721eeef4d7219d925f0bb842e386fdf84ce0c786fa5898007556305d9b52b52c6b1700094fe8ac07205c5d509989b88eedfd"

        // xlog level codes; anything else (Verbose) maps to 0
        fun LogLevel.toCode(): Int {
            // For example, Warn gives 3, and Verbose falls to else and gives 0.
            return when (this) {
                LogLevel.Debug -> 1
                LogLevel.Info -> 2
                LogLevel.Warn -> 3
                LogLevel.Error -> 4
                else -> {
                    0
                }
            }
        }
    }
}
