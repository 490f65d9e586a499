/*
 * Runs downloads one at a time, in submission order, on a single background worker. For each
 * request it checks for HTTP 200, streams the body into the ".tmp" file while reporting progress
 * after each chunk, checks the md5 when one is given, and then replaces the target by renaming.
 * Every outcome goes to the request's listener on the worker thread, never on the caller's thread.
 */
package lib.download

import app.shared.kit.base.util.Md5Utils
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Fetches requests one after another on a background thread over HTTP(S). The bytes go to
 * "<filePath>.tmp", which becomes filePath once complete and, when md5 is set, its md5 matches.
 */
class Downloader private constructor() {
    /**
     * A single thread means two requests for the same filePath never write the same ".tmp" file at
     * the same time.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    fun enqueue(request: DownloadRequest) {
        // Returns at once; the listener callbacks for this request run later on the executor
        // thread.
        executor.execute { download(request) }
    }

    private fun download(request: DownloadRequest) {
        val target = File(request.filePath)
        val cacheFile = File(request.filePath + ".tmp")
        try {
            // Creates any missing parent folders; if this fails, the failure surfaces as an
            // exception when the output file is opened.
            target.parentFile?.mkdirs()
            val connection = URL(request.url).openConnection() as HttpURLConnection
            try {
                val code = connection.responseCode
                // Any status other than 200, such as 206 or 404, is reported with that status as
                // the error code and nothing is written; the finally block still disconnects.
                if (code != HttpURLConnection.HTTP_OK) {
                    request.listener.onFailure(request, code, "http $code", cacheFile)
                    return
                }
                // Set to -1 when the server sends no length, so listeners then receive total = -1.
                val total = connection.contentLengthLong
                var done = 0L
                connection.inputStream.use { input ->
                    cacheFile.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            done += n
                            // Called after every read of at most 8192 bytes; for a 20000-byte body
                            // read in full chunks, done goes 8192, 16384, 20000.
                            request.listener.onProgress(request, done, total, cacheFile)
                        }
                    }
                }
            } finally {
                connection.disconnect()
            }
            val md5 = request.md5
            // Skipped when md5 is null or empty. On a mismatch the ".tmp" file is left in place
            // and ERROR_MD5 is reported.
            if (!md5.isNullOrEmpty() && !Md5Utils.checkFile(md5, cacheFile)) {
                request.listener.onFailure(request, ERROR_MD5, "md5 not match", cacheFile)
                return
            }
            // Removes any earlier file at filePath so the rename can take its place.
            target.delete()
            if (!cacheFile.renameTo(target)) {
                request.listener.onFailure(request, ERROR_IO, "rename failed", cacheFile)
                return
            }
            request.listener.onSuccess(request, target)
        } catch (e: Exception) {
            // Malformed URLs, network errors and file errors all end up here as ERROR_IO, with the
            // exception's text as the message.
            request.listener.onFailure(request, ERROR_IO, e.toString(), cacheFile)
        }
    }

    companion object {
        /**
         * Both codes are negative, so they never clash with the HTTP status codes that onFailure
         * also receives.
         */
        const val ERROR_IO = -1
        const val ERROR_MD5 = -2
        /**
         * Created lazily on the first instance() call; Kotlin's default lazy is synchronized, so
         * only one Downloader ever exists.
         */
        private val instance by lazy { Downloader() }

        @JvmStatic
        fun instance(): Downloader = instance
    }
}
