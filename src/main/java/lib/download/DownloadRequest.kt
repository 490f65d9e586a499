package lib.download

import lib.download.callback.DownloadListener

/**
 * One file to fetch: url into filePath; a non-empty extra is the md5 the file must have.
 */
class DownloadRequest(val url: String, val filePath: String, val extra: String?, val listener: DownloadListener)
