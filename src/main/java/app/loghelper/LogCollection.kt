/*
 * Gathers log file paths from several sources and packs them into one zip through zipMinimumLog,
 * returning the zip's path. collectLogs and collectLogsWithTime differ only in the window given to
 * collectLogsBetween: one day back versus a caller-supplied start and end. Both then add copied
 * ANR traces, the caller's requested files capped by filterLogFiles, recent logs when no main xlog
 * was picked, and the uncaught-exception log path. collectFiles zips only the requested files. All
 * three run on Dispatchers.IO, call Logger.clear first, and turn a null zip into AlertException
 * -100009.
 */
package app.loghelper

import com.dorratro.tt.core.service.AlertException
import app.xlog.LogDateUtil
import app.xlog.XlogParser
import app.log.Logger
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun LogInspector.collectLogs(collectFiles: List<CollectFile>): String {
    Logger.i("LogInspector", "collectFeedbackLog $collectFiles")
    return withContext(Dispatchers.IO) {
        Logger.clear()
        // A set drops paths found by more than one source, but being a HashSet it gives no fixed
        // order.
        val fileRoots: MutableSet<String> = HashSet()
        val anrFiles: MutableSet<String> = HashSet()
        val beforeDay = LogDateUtil.daysAgo(1)
        Logger.i("LogInspector", "uploadLog beforeDay: $beforeDay")
        fileRoots.addAll(collectLogsBetween(beforeDay))
        val anrLogs: List<String> = collectAnrLogs()
        fileRoots.addAll(anrLogs)
        // ANR paths go into both sets, so zipMinimumLog gets them with the rest and also as a
        // separate group.
        anrFiles.addAll(anrLogs)
        fileRoots.addAll(filterLogFiles(collectFiles))
        // Fallback: if no collected path contains "main" and ends with "xlog", the latest single
        // day of logs is added.
        if (fileRoots.none { it.contains("main") && it.endsWith("xlog") }) {
            fileRoots.addAll(collectRecentLogs(1))
        }
        // Added whether or not the file exists; the loop below only logs existence and removes
        // nothing.
        fileRoots.add(getUncaughtExceptionLogPath())
        for (path in fileRoots) {
            Logger.d("LogInspector", "file $path exists ${File(path).exists()}")
        }
        val zip = zipMinimumLog(fileRoots, anrFiles)
            ?: throw AlertException(-100009, "not found log files")
        Logger.d("LogInspector", "zip $zip size ${File(zip).length()}")
        zip
    }
}

internal suspend fun LogInspector.collectLogsWithTime(
    collectFiles: List<CollectFile>,
    startTime: String,
    endTime: String
): String {
    Logger.i("LogInspector", "collectFeedbackLogWithTime $collectFiles")
    return withContext(Dispatchers.IO) {
        Logger.clear()
        val fileRoots: MutableSet<String> = HashSet()
        val anrFiles: MutableSet<String> = HashSet()
        Logger.i("LogInspector", "uploadLog startTime: $startTime,endTime:$endTime")
        fileRoots.addAll(collectLogsBetween(startTime, endTime))
        val anrLogs: List<String> = collectAnrLogs()
        fileRoots.addAll(anrLogs)
        anrFiles.addAll(anrLogs)
        fileRoots.addAll(filterLogFiles(collectFiles))
        if (fileRoots.none { it.contains("main") && it.endsWith("xlog") }) {
            fileRoots.addAll(collectRecentLogs(1))
        }
        fileRoots.add(getUncaughtExceptionLogPath())
        for (path in fileRoots) {
            Logger.d("LogInspector", "file $path exists ${File(path).exists()}")
        }
        val zip = zipMinimumLog(fileRoots, anrFiles)
            ?: throw AlertException(-100009, "not found log files")
        Logger.d("LogInspector", "zip $zip size ${File(zip).length()}")
        zip
    }
}

internal suspend fun LogInspector.collectFiles(collectFiles: List<CollectFile>): String {
    Logger.i("LogInspector", "collectFeedbackLog $collectFiles")
    return withContext(Dispatchers.IO) {
        Logger.clear()
        val fileRoots: MutableSet<String> = HashSet()
        // Empty, so no path is handed over as an ANR file in this mode.
        val anrFiles: Set<String> = HashSet()
        fileRoots.addAll(filterLogFiles(collectFiles))
        val zip = zipMinimumLog(fileRoots, anrFiles)
            ?: throw AlertException(-100009, "not found files")
        Logger.d("LogInspector", "zip $zip size ${File(zip).length()}")
        zip
    }
}

// maxSize defaults to 30 MB
fun LogInspector.filterLogFiles(list: List<CollectFile>, maxSize: Long = 31457280L): MutableList<String> {
    val items: MutableList<List<File>> = ArrayList()
    for (item in list) {
        val result = resolveCollectTarget(item)
        if (result != null) {
            items.add(result)
        }
    }
    // The longest list sets how many round-robin rounds run.
    val longest = items.maxByOrNull { it.size }
    val result: MutableList<String> = ArrayList()
    if (longest != null) {
        var curSize = 0L
        val itemSize = longest.size
        // take files round-robin across all targets until the size limit is reached
        for (i in 0 until itemSize) {
            for (item in items) {
                if (i < item.size) {
                    val f = item[i]
                    curSize += f.length()
                    // curSize also grows for files that are skipped, so once the limit is crossed
                    // nothing later is added. With a 30 MB limit and files of 20, 15 and 5 MB in
                    // round order, the totals are 20, 35 and 40, so only the first is kept.
                    if (curSize < maxSize) {
                        result.add(f.absolutePath)
                    }
                }
            }
        }
        Logger.i("LogInspector", "filterLogFiles result $result")
    }
    return result
}

fun LogInspector.collectAnrLogs(): List<String> {
    val systemAnrPath = File("/data/anr/")
    // The system ANR folder is copied into filesPath/anr, and only that copy is listed; mkdirs
    // comes first so the copy has a destination.
    val outputDir = File(LogInspector.filesPath() + File.separator + "anr")
    if (!outputDir.exists()) {
        outputDir.mkdirs()
    }
    copyFiles(systemAnrPath, outputDir)
    return listLogPaths(outputDir)
}

fun LogInspector.getUncaughtExceptionLogPath(): String {
    return resolvePath("UncaughtException.txt")
}

fun LogInspector.collectRecentLogs(days: Int): List<String> {
    return latestLogPathsIn(LogInspector.logPath(), days)
}

fun LogInspector.resolveCollectTarget(collectFile: CollectFile): List<File>? {
    val name: String = collectFile.path
    val f = File(name)
    if (!f.exists()) {
        return null
    }

    // Missing paths were already rejected; types 0 and any unknown type return the file itself.
    when (collectFile.type) {
        0 -> {
            return listOf(f)
        }
        // copy the file into the files directory before collecting it
        1 -> {
            // If the path has no "/", the current time in milliseconds becomes the copy's name.
            val changed = name.substringAfterLast("/", System.currentTimeMillis().toString())
            val dst = File(LogInspector.filesPath() + File.separator + changed)
            val result = copyFile(f, dst)
            Logger.i("LogInspector", "copy $f to $dst result $result")
            // The copy is returned whatever copyFile reported, so a failed copy still yields dst.
            return listOf(dst)
        }
        // directory: its files, newest first
        2 -> {
            // An empty or unlistable directory, or a path that is neither directory nor file,
            // falls through to null.
            if (f.isDirectory) {
                val files = f.listFiles()
                if (files != null && files.isNotEmpty()) {
                    return files.asList().sortedWith { fa, fb ->
                        fb.lastModified().compareTo(fa.lastModified())
                    }
                }
            } else if (f.isFile) {
                return listOf(f)
            }
        }
        else -> {
            return listOf(f)
        }
    }
    return null
}

fun LogInspector.collectLogsBetween(startTime: String, endTime: String = ""): List<String> {
    val logRoot = LogInspector.logPath()
    Logger.d("LogInspector", "collect logs from $startTime to ${endTime}")
    // With both bounds blank there is no filter and the newest logs are returned.
    if (startTime.isBlank() && endTime.isBlank()) {
        return latestLogPathsIn(logRoot)
    }
    val result = listFilteredLogPaths(File(logRoot)) {
        // Only .xlog names from which XlogParser can extract a time can match the range.
        if (!it.endsWith(".xlog")) return@listFilteredLogPaths false
        val time = XlogParser.extractTime(it) ?: return@listFilteredLogPaths false
        return@listFilteredLogPaths XlogParser.isInRange(time, startTime, endTime)
    }
    // nothing matched the time range: fall back to the latest logs
    val filterResult: MutableList<String> = ArrayList()
    filterResult.addAll(result)
    if (filterResult.isEmpty()) {
        Logger.w("LogInspector", "no logs between $startTime - $endTime. get some logs anyway!")
        return latestLogPathsIn(logRoot)
    }
    return filterResult
}
