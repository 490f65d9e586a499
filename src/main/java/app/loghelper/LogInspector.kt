/*
 * Finds, ranks, copies, deletes and zips log files in a log directory that comes from the optional
 * config, or from LogHelper.INSTANCE when config is null. Listing helpers filter a directory by
 * name prefix, and the "latest" helpers sort those files newest first. zipMinimumLog zips a set of
 * collected logs, and if that fails it zips one picked log into the same archive path. Each
 * failure is added to an in-memory list that is cleared 60 seconds after the most recent addition.
 */
package app.loghelper

import app.base.util.coroutine.launch
import app.logging.core.LogConfig
import app.log.Logger
import app.push.analytic.xm.ContextHolder
import app.support.io.zip.util.ZipUtil
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.channels.FileChannel
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

/**
 * 从日志目录中选择日志文件的工具类
 */
class LogInspector {
    companion object {
        var config: LogConfig? = null

        /**
         * Passes o2 before o1, so larger lastModified values, the newer files, sort first.
         */
        private class LastModifiedComparator : Comparator<File> {
            override fun compare(o1: File?, o2: File?): Int {
                return compareValues(o2?.lastModified(), o1?.lastModified())
            }
        }

        /**
         * Read on every access, so setting config later changes every path derived from it.
         */
        val logDir: String
            get() = config?.logDir() ?: LogHelper.INSTANCE.logDir

        val appName: String
            get() = config?.tag ?: LogHelper.INSTANCE.logTag

        private fun childPath(fileName: String) = logDir + File.separator + fileName

        fun logPath(): String = logDir

        /** The app's files directory, where ANR traces and collected copies go. */
        fun filesPath(): String = ContextHolder.getAppContext().filesDir.absolutePath

        fun deleteFile(fileName: String): Boolean {
            val f = File(fileName)
            return if (f.exists()) {
                f.delete()
            } else false
        }

        /**
         * Returns the result of the last matching delete only, and false when the directory is
         * missing or empty.
         */
        fun deleteFilesWithPrefix(prefix: String): Boolean {
            val dirFile = File(logDir)
            if (dirFile.isDirectory) {
                val files = dirFile.listFiles()?.takeIf { it.isNotEmpty() } ?: return false
                var ret = false
                for (f in files) {
                    if (f.name.startsWith(prefix)) {
                        ret = f.delete()
                    }
                }
                return ret
            }
            return false
        }
    }

    /**
     * Synchronized because additions come from callers while clearing runs in a background job.
     */
    private val exceptionLogs: MutableList<String> by lazy { Collections.synchronizedList(arrayListOf()) }
    private var flushJob: Job? = null
    /**
     * Each call cancels the pending clear and schedules a new one, so the list empties 60 seconds
     * after the last addition.
     */
    private fun addExceptionLog(log: String) {
        this.exceptionLogs.add(log)
        this.flushJob?.cancel()
        this.flushJob = Dispatchers.Default.launch {
            delay(60 * 1000L)
            this@LogInspector.clearExceptionLogs()
        }

    }

    private fun clearExceptionLogs() {
        this.exceptionLogs.clear()
    }

    /**
     * 获取日志目录下的日志文件
     */
    private fun listLogFiles(dir: File, prefix: String = "main") :
                List<File> {
        // The filter's first argument is the directory, so the child path is rebuilt to check that
        // the entry is a regular file.
        val logs = dir.listFiles { file, name ->
            name.startsWith(prefix)
                    && File("${file.absolutePath}${File.separator}${name}").isFile
        }
        // listFiles returns null for a missing or unreadable directory, and both that case and no
        // matches give an empty list.
        return if (logs.isNullOrEmpty()) {
            emptyList()
        } else logs.asList()
    }

    /**
     * The default empty prefix matches every regular file.
     */
    fun listLogPaths(dir: File, prefix: String = ""): List<String> {
        return listLogFiles(dir, prefix).map { it.absolutePath }
    }

    fun resolvePath(fileName: String): String {
        return logDir + File.separator + fileName
    }

    fun latestLogPathsIn(path: String, maxCnt: Int = 1): List<String> {
        return latestLogPaths(File(path), maxCnt)
    }

    /**
     * 获取最新的日志文件
     */
    private fun latestLogPaths(dir: File, maxCnt: Int = 1): List<String> {
        return mutableListOf<String>().also {
            it.addAll(sortedLogPaths(dir, maxCnt))
        }
    }

    fun listFilteredLogPaths(logDir: File, filter: (name: String) -> Boolean): List<String>{
        return logDir.listFiles { _, name ->
            filter(name)
        }?.map { it.absolutePath } ?: emptyList<String>()
    }

    /**
     * Prefers a main .xlog, then any path containing "zego", taking the lexicographically
     * smallest. With no match, or an empty set, it records "empty log" and returns null.
     */
    private fun pickLogFile(selectedLogs: Set<String>): String? {
        if (selectedLogs.isNotEmpty()) {
            val mainLog = pickMainLog(selectedLogs)
            if (mainLog != null) {
                return mainLog
            }
            val zegoLogs = mutableListOf<String>()
            selectedLogs.forEach { log ->
                if (log.contains("zego")) {
                    zegoLogs.add(log)
                }
            }
            if (zegoLogs.isNotEmpty()) {
                zegoLogs.sort()
                return zegoLogs[0]
            }
        }
        Logger.info("LogInspector", "empty log")
        addExceptionLog("empty log")
        return null
    }

    private fun sortedLogPaths(dir: File, maxCnt: Int): List<String> {
        // Uses listLogFiles' default "main" prefix, so only files whose names start with "main"
        // are ranked, and maxCnt = 1 keeps just the newest.
        return listLogFiles(dir).sortedWith(LastModifiedComparator())
            .take(maxCnt).map { it.absolutePath }
    }

    private fun pickMainLog(selectedLogs: Set<String>): String? {
        val mainLogs = mutableListOf<String>()
        selectedLogs.forEach { log ->
            if (log.endsWith(".xlog") && log.contains("main")) {
                mainLogs.add(log)
            }
        }
        if (mainLogs.isNotEmpty()) {
            mainLogs.sort()
            return mainLogs[0]
        }
        return null
    }

    fun copyFile(srcFile: File, dstFile: File): Boolean {
        var inputChannel: FileChannel? = null
        var outputChannel: FileChannel? = null
        try {
            inputChannel = FileInputStream(srcFile).channel
            outputChannel = FileOutputStream(dstFile).channel
            // Copies inputChannel.size() bytes, starting at position 0 of the destination.
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size())
            return true
        } catch (e: Exception) {
            Logger.error("LogInspector",
                "transferFile failed, src=${srcFile.absolutePath}, dst = ${dstFile.absolutePath}", e)
        } finally {
            // Both channels are closed on success and on failure. A channel that was never opened
            // stays null and is skipped.
            inputChannel?.close()
            outputChannel?.close()
        }
        return false
    }

    fun copyFiles(srcDir: File, dstDir: File) {
        try {
            if (srcDir.isDirectory) {
                // Copies only direct children into dstDir by name. copyFile catches its own
                // errors, so one failed file does not stop the rest.
                val files = srcDir.listFiles() ?: return
                for (file in files) {
                    val dstFile = File("${dstDir.absolutePath}${File.separator}${file.name}")
                    copyFile(file, dstFile)
                }
            }
        } catch (e: Exception) {
            Logger.warn("LogInspector", "transferFiles failed, ", e)
        }
    }

    fun zipMinimumLog(
        collectedLogPaths: Set<String>,
        extraPaths: Set<String>? = null,
        maxSize: Long = 200 * 1024 * 1024L
    ): String? {
        // The millisecond timestamp gives a new archive name on each call.
        val zipName = "collect_${System.currentTimeMillis()}.zip"
        val zipPath = childPath(zipName)
        Logger.debug("LogInspector", "zipLogFiles ${collectedLogPaths
            .joinToString { it}} to ${zipPath}")
        if (!ZipUtil.zip(logDir, collectedLogPaths, zipPath, maxSize, extraPaths)) {
            val str = "zipLogFiles ${collectedLogPaths.joinToString { it }} failed"
            addExceptionLog(str)
            // The fallback writes to the same zipPath, and the caller's maxSize is not passed on.
            return zipMinimumLog(zipPath, collectedLogPaths, extraPaths)
        }
        return zipPath
    }

    // 尝试压缩单个日志文件
    private fun zipMinimumLog(zipPath: String, logPaths: Set<String>,
                              extraPaths: Set<String>?): String? {
        val log = pickLogFile(logPaths)
        if (log != null) {
            // Uses a fixed limit of 200 * 1024 * 1024 = 209,715,200 bytes.
            if (ZipUtil.zip(logDir, setOf(log), zipPath, 200 * 1024 * 1024L, extraPaths)) {
                return zipPath
            }
            addExceptionLog("zipMinimumFile ${log} failed")
        }
        // Returns null when no log could be picked or the single-file zip also failed.
        return null
    }
}
