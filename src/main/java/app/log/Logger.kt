package app.log

import android.os.Process
import android.util.Log

import app.analytics.device.ReflectionHelper
import app.logging.adapter.AndroidLogger
import app.logging.adapter.LengthLimitingLogger
import app.logging.core.LogLevel
import app.logging.core.LogWriter

import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList

object Logger {
    @JvmField var enabled = true
    @JvmField val listeners = HashMap<String, LogListener>()

    /** The same object, for callers that write Logger.instance. */
    @JvmField val instance = this

    /** Where the platform log goes: logcat; start code adds the file writer (XlogLogger). */
    @JvmField val writers: MutableList<LogWriter> = CopyOnWriteArrayList(listOf(LengthLimitingLogger(AndroidLogger())))

    /**
     * Listeners always get the message first; the platform log is written only when enabled is
     * true and ReflectionHelper did not handle it.
     */
    @JvmStatic
    fun logException(e: Exception) {
        for (listener in listeners.values) {
            listener.onLog("EXCEPTION::" + e.message)
        }

        if (enabled) {
            if (!ReflectionHelper.logStackTrace(e)) {
                write(LogLevel.Info, "APM.ERROR", e.message, null)
            }
        }
    }

    /**
     * Same order as logException, with listeners receiving "tag::message".
     */
    @JvmStatic
    fun logMessage(tag: String?, message: String?) {
        for (listener in listeners.values) {
            listener.onLog(tag + "::" + message)
        }

        if (enabled) {
            if (!ReflectionHelper.logInfo(tag, message)) {
                write(LogLevel.Info, tag, message, null)
            }
        }
    }

    @JvmStatic @JvmOverloads fun verbose(tag: String?, msg: String?, tr: Throwable? = null) = print(LogLevel.Verbose, tag, msg, tr)
    @JvmStatic @JvmOverloads fun debug(tag: String?, msg: String?, tr: Throwable? = null) = print(LogLevel.Debug, tag, msg, tr)
    @JvmStatic @JvmOverloads fun info(tag: String?, msg: String?, tr: Throwable? = null) = print(LogLevel.Info, tag, msg, tr)
    @JvmStatic @JvmOverloads fun warn(tag: String?, msg: String?, tr: Throwable? = null) = print(LogLevel.Warn, tag, msg, tr)
    @JvmStatic @JvmOverloads fun error(tag: String?, msg: String?, tr: Throwable? = null) = print(LogLevel.Error, tag, msg, tr)
    @JvmStatic @JvmOverloads fun fatal(tag: String?, msg: String?, tr: Throwable? = null) = print(LogLevel.Error, tag, msg, tr)

    @JvmStatic fun v(tag: String?, msg: String?) = verbose(tag, msg)
    @JvmStatic fun d(tag: String?, msg: String?) = debug(tag, msg)
    @JvmStatic fun i(tag: String?, msg: String?) = info(tag, msg)
    @JvmStatic fun w(tag: String?, msg: String?) = warn(tag, msg)
    @JvmStatic fun e(tag: String?, msg: String?) = error(tag, msg)
    @JvmStatic fun log(tag: String?, msg: String?) = info(tag, msg)
    @JvmStatic fun logInfo(tag: String?, msg: String?) = info(tag, msg)
    @JvmStatic fun logError(tag: String?, msg: String?) = error(tag, msg)
    @JvmStatic fun logInfoThrowable(tag: String?, msg: String?, tr: Throwable?) = info(tag, msg, tr)
    @JvmStatic fun warnWithCause(tag: String?, msg: String?, tr: Throwable?) = warn(tag, msg, tr)
    @JvmStatic fun errorWithCause(tag: String?, msg: String?, tr: Throwable?) = error(tag, msg, tr)
    @JvmStatic fun debugFormat(tag: String?, format: String, vararg args: Any?) = debug(tag, String.format(format, *args))

    /** Writers write out what they buffer (action 1, synchronously); with needClose they close too (action 2). */
    @JvmStatic @JvmOverloads
    fun flush(needClose: Boolean = false) {
        for (writer in writers) {
            writer.report(1, true)
            if (needClose) {
                writer.report(2, null)
            }
        }
    }

    /** Called before log files are collected, so that the files hold every line written so far. */
    @JvmStatic fun clear() = flush()

    private fun print(level: LogLevel, tag: String?, msg: String?, tr: Throwable?) {
        for (listener in listeners.values) {
            listener.onLog(tag + "::" + msg)
        }

        if (enabled) {
            write(level, tag, msg, tr)
        }
    }

    /** A throwable at error level goes to logError; at other levels its stack trace follows the message. */
    private fun write(level: LogLevel, tag: String?, msg: String?, tr: Throwable?) {
        val pid = Process.myPid()
        val tid = Thread.currentThread().id
        for (writer in writers) {
            when {
                tr == null -> writer.log(level, tag.toString(), msg.toString(), pid, tid)
                level == LogLevel.Error -> writer.logError(tag.toString(), msg.toString(), tr, pid, tid)
                else -> writer.log(level, tag.toString(), msg + "\n" + Log.getStackTraceString(tr), pid, tid)
            }
        }
    }
}
