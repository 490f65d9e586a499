/*
 * Starts downloads through the shared Downloader, skips a URL that is already in flight and
 * retries failed attempts. A URL stays in pendingUrls from the moment it is enqueued until its
 * success or failure callback runs. While it is there, a second request for the same URL returns
 * at once, and that request's listener never hears anything. Each failure removes the URL and
 * re-enters downloadFile on the main thread with retryCount + 1. The caller's listener gets
 * progress from every attempt, but only the success or the last failure.
 */
package app.download

import app.base.util.coroutine.launch
import app.log.Logger
import java.io.File
import kotlinx.coroutines.Dispatchers
import lib.download.DownloadRequest
import lib.download.Downloader
import lib.download.callback.DownloadListener

object FileDownloader {
    private val tag = FileDownloader::class.java.simpleName

    /**
     * Entries are keyed by URL alone, so the same URL saved to another path also counts as a
     * duplicate.
     */
    private val pendingUrls = hashSetOf<String>()

    fun downloadFile(url: String, filePath: String, retryCount: Int, listener: DownloadListener?) {
        downloadFile(url, filePath, "", retryCount, listener)
    }

    fun downloadFile(url: String, filePath: String, md5: String?, retryCount: Int, listener: DownloadListener?) {
        val lastSize = pendingUrls.size
        val added = pendingUrls.add(url)
        val currentSize = pendingUrls.size
        Logger.debug(tag, "downloadFile $url $filePath $lastSize $added")
        // add returns false for a URL already present, so the size does not grow and this request
        // is dropped.
        if (currentSize <= lastSize) {
            return
        }

        Logger.debug(tag, "begin download url $url")
        val request = DownloadRequest(url, filePath, md5, object : DownloadListener() {
            override fun onFailure(
                request: DownloadRequest,
                errorCode: Int,
                errmsg: String,
                cacheFile: File,
            ) {
                super.onFailure(request, errorCode, errmsg, cacheFile)
                // The URL must leave the set before the retry below, or the re-entered
                // downloadFile would see it as a duplicate and drop it.
                pendingUrls.remove(request.url)

                Logger.info(tag, "onFailure: $filePath, ${request.url}, retry $retryCount")
                // Up to five attempts in total before the caller is told of the failure.
                if (retryCount + 1 < 5) {
                    // The retry is posted to the main thread with the same md5 and listener.
                    Dispatchers.Main.launch {
                        downloadFile(url, filePath, md5, retryCount + 1, listener)
                    }
                } else {
                    listener?.onFailure(request, errorCode, errmsg, cacheFile)
                }
            }

            override fun onSuccess(request: DownloadRequest, file: File) {
                super.onSuccess(request, file)
                pendingUrls.remove(request.url)
                Logger.info(tag, "onSuccess $filePath; ${request.url}")
                listener?.onSuccess(request, file)
            }

            override fun onProgress(request: DownloadRequest, done: Long, total: Long, cacheFile: File) {
                listener?.onProgress(request, done, total, cacheFile)
            }
        })
        Downloader.instance().enqueue(request)
    }
}
