package lib.download

import lib.download.callback.DownloadListener

/**
 * One file to fetch: url into filePath; a non-empty md5 is the one the file must have.
 */
class DownloadRequest(val url: String, val filePath: String, val md5: String?, val listener: DownloadListener)
