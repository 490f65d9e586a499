package lib.download.callback

import java.io.File
import lib.download.DownloadRequest

/**
 * Outcome of a download. cacheFile is the partial file the bytes go to before it becomes filePath.
 */
open class DownloadListener {
    open fun onSuccess(request: DownloadRequest, file: File) {}

    open fun onFailure(request: DownloadRequest, errorCode: Int, errmsg: String, cacheFile: File) {}

    open fun onProgress(request: DownloadRequest, done: Long, total: Long, cacheFile: File) {}
}
