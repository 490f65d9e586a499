/*
 * Bridges a Flutter method channel named "loggerplugin" to the native Logger and LogInspector. Six
 * level methods forward a tag and message to Logger and reply true at once. flush passes an
 * optional close flag. Three collection methods run LogInspector work inside a launched coroutine
 * whose Job is kept in a shared field, and reply with its result or with an empty string when
 * anything throws. deleteCollectLogs removes files by name and/or prefix, and detaching from the
 * engine cancels whichever collection Job is currently stored.
 */
package logger.plugin

import app.base.util.coroutine.launch
import app.log.Logger
import app.loghelper.CollectFile
import app.loghelper.LogInspector
import app.loghelper.collectFiles
import app.loghelper.collectLogs
import app.loghelper.collectLogsWithTime
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LoggerPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {


    /**
     * Holds only the Job of the most recently started collection; each collection branch
     * overwrites it on launch and sets it back to null in its finally block, and
     * onDetachedFromEngine cancels it.
     */
    private var job: Job? = null


    // Arguments are [tag, msg]; missing entries fall back to placeholders.
    private fun MethodCall.parseLogArgs(): Pair<String, String> {
        // The !! means a call sent with no arguments throws NullPointerException here. Example:
        // ["net", "timeout"] gives ("net", "timeout"), ["net"] gives ("net", "unknown msg"), and
        // an empty list gives both placeholders.
        return this.arguments<List<*>>()!!.let {
            // A non-String entry fails its cast with ClassCastException instead of falling back to
            // a placeholder.
            return@let ((it.firstOrNull() as String?) ?: "unknown tag") to (if (it.size > 1) it[1] as String else "unknown msg")
        }

    }

    /**
     * The value under "collect_files" is expected to be a list of string-to-string maps.
     */
    @Suppress("UNCHECKED_CAST")
    private fun MethodCall.readCollectFiles(): List<CollectFile> {
        // An absent or null key yields an empty list rather than an error.
        this.argument<Any>("collect_files")?.let {
            return CollectFile.fromMaps(it as List<Map<String, String>>)
        } ?: return emptyList()
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // Registers this instance as the handler, so every call on the channel reaches
        // onMethodCall.
        MethodChannel(flutterPluginBinding.binaryMessenger, "loggerplugin").setMethodCallHandler(this)
    }


    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        job?.cancel()
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {

        when (call.method) {
            "verbose" -> {
                val (tag, msg) = call.parseLogArgs()
                Logger.verbose(tag, msg)
                result.success(true)
            }
            "debug" -> {
                val (tag, msg) = call.parseLogArgs()
                Logger.debug(tag, msg)
                result.success(true)

            }
            "info" -> {
                val (tag, msg) = call.parseLogArgs()
                Logger.info(tag, msg)
                result.success(true)
            }
            "warn" -> {
                val (tag, msg) = call.parseLogArgs()
                Logger.warn(tag, msg)
                result.success(true)
            }
            "error" -> {
                val (tag, msg) = call.parseLogArgs()
                // Passes null as the throwable, since the channel carries only a tag and a
                // message.
                Logger.error(tag, msg, null)
                result.success(true)
            }
            "fatal" -> {
                val (tag, msg) = call.parseLogArgs()
                Logger.fatal(tag, msg)
                result.success(true)
            }
            "flush" -> {
                // A null or missing argument is treated as false.
                val needClose = call.arguments<Boolean>()
                Logger.flush(needClose ?: false)
                result.success(true)
            }
            "collectLogsWithTime" -> {
                // The coroutine captures call and result, so the reply is sent later from inside
                // it. The success path and the catch path each send exactly one reply.
                job = Dispatchers.Main.launch {
                    try {
                        val files: List<CollectFile> = call.readCollectFiles()
                        var fromTime = call.argument<String>("fromDate")
                        var toTime = call.argument<String>("toDate")
                        Logger.info("logger_plugin", "try collect log with time $files,from: $fromTime,to:${toTime}")
                        // A missing or empty date defaults to the current device date in yyyyMMdd
                        // form. Omitting both therefore passes the same date as the start and the
                        // end.
                        if (fromTime.isNullOrEmpty()) {
                            fromTime = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
                        }
                        if (toTime.isNullOrEmpty()) {
                            toTime = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
                        }
                        result.success(LogInspector().collectLogsWithTime(files, fromTime!!, toTime!!))
                    } catch (e: Exception) {
                        // Failures reach the Dart side as an empty string rather than as a channel
                        // error, and the exception is written to the log.
                        result.success("")
                        Logger.error("logger_plugin", "collectLogsWithTime log failed", e)
                    } finally {
                        // Runs after success, failure or cancellation alike, so the field never
                        // keeps a finished Job.
                        job = null
                    }
                }
            }
            "collectFiles" -> {
                job = Dispatchers.Main.launch {
                    try {
                        val files: List<CollectFile> = call.readCollectFiles()
                        Logger.info("logger_plugin", "try collect files $files")
                        result.success(LogInspector().collectFiles(files))
                    } catch (e: Exception) {
                        result.success("")
                        Logger.error("logger_plugin", "collect files failed", e)
                    } finally {
                        job = null
                    }
                }
            }
            "collectLogs" -> {
                job = Dispatchers.Main.launch {
                    try {
                        val files: List<CollectFile> = call.readCollectFiles()
                        Logger.info("logger_plugin", "try collect log $files")
                        result.success(LogInspector().collectLogs(files))
                    } catch (e: Exception) {
                        result.success("")
                        Logger.error("logger_plugin", "collect log failed", e)
                    } finally {
                        job = null
                    }
                }
            }
            "deleteCollectLogs" -> {
                // Both keys may be given. The prefix deletion runs second and its result replaces
                // the one from the name deletion. With neither key the reply is false.
                var del = false
                call.argument<String>("file_name")?.let {
                    del = LogInspector.deleteFile(it)
                    Logger.info("logger_plugin", "deleteCollectZip $it $del")
                }
                call.argument<String>("file_prefix")?.let {
                    del = LogInspector.deleteFilesWithPrefix(it)
                    Logger.info("logger_plugin", "deleteCollectZipByPrefix $it $del")
                }
                result.success(del)
            }
            else -> {

            }
        }
    }
}
