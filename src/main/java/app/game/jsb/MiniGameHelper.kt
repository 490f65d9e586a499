/*
 * Downloads, unpacks and caches mini-game packages, and keeps a shared tt JS file current,
 * reporting progress and results to Flutter. prepareGame stores the caller's callback under
 * "gameId_version" and answers at once when the version is recorded in preferences and its
 * directory exists. Otherwise startDownload uses downloadingKeys to let only one download per key
 * run, and GameDownloadCallback unzips, copies engine files, records the version, deletes an
 * evicted one and fires the stored callback. checkOrUpdateTTJSFile suspends until the tt JS
 * download resolves, checking the cached URL and md5 first.
 */
package app.game.jsb

import app.log.Logger
import game.flutter.AndroidToFlutter
import game.flutter.GameScope
import app.download.FileDownloader
import app.storage.StorageHolder
import lib.download.DownloadRequest
import lib.download.callback.DownloadListener
import app.shared.kit.base.util.FileUtils
import app.shared.kit.base.util.Md5Utils
import app.util.lib.base.tools.SystemPropertyUtils
import app.support.io.zip.util.ZipUtil
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

object MiniGameHelper {

    /**
     * Holds the latest prepareGame callback of each game version; fireCallback removes it, so each
     * stored callback runs at most once, and a newer prepareGame call for the same version replaces
     * one still waiting.
     */
    private val pendingCallbacks = ConcurrentHashMap<String, (path: String, errMsg: String) -> Unit>()
    /**
     * Last progress value forwarded, on a 0 to 100 scale; startDownload resets it through
     * reportProgress(0f).
     */
    private var downloadProgress: Float = 0f
    /**
     * Keys of downloads in flight; isDuplicateDownload adds them and clearDownloading removes them
     * on each finishing path of GameDownloadCallback.
     */
    private val downloadingKeys = HashSet<String>()

    /**
     * Returns true when nothing is configured, or when the URL is unchanged and the local file
     * passes the md5 check; otherwise it suspends until TtJsDownloadCallback resumes with true for
     * a verified download or false.
     */
    suspend fun checkOrUpdateTTJSFile(url: String, md5: String): Boolean {
        val logger = Logger.instance
        logger.i("mini_game_helper", "checkOrUpdateTTJSFile")

        // Only both blank counts as nothing configured; one blank value still goes on to the check
        // and download.
        if (url.isBlank() && md5.isBlank()) return true

        // A changed URL always downloads; an unchanged one still downloads if the local file fails
        // validation.
        if (!needsTtJsUpdate(url)) {
            logger.i("mini_game_helper", "ttJsFile not need to update")
            val cocosFiles = CocosGameFiles.INSTANCE
            if (cocosFiles.isFileValid(md5, cocosFiles.getTtJsDir())) {
                return true
            }
        }

        // The download lands in the storage root under the md5 string as its name, and onSuccess
        // moves it afterwards.
        val savePath = StorageHolder.INSTANCE.getStoragePaths().getRootDir() + md5
        return suspendCancellableCoroutine { continuation ->
            FileDownloader.downloadFile(
                url, savePath, md5, 2,
                TtJsDownloadCallback(continuation, md5, url)
            )
        }
    }

    /**
     * True whenever the URL stored by saveTtJsUrl differs from url.
     */
    private fun needsTtJsUpdate(url: String): Boolean {
        val config = SystemPropertyUtils.getPreferencesProxy("tgame_pref")
        val cachedUrl = config.getString("tt_js", "")
        return cachedUrl != url
    }

    /**
     * Reads both version slots into a set; prepareGame checks gameVersion against it together with
     * the directory's presence.
     */
    private fun getLocalGameVersions(gameId: String): Set<String> {
        val config = SystemPropertyUtils.getPreferencesProxy("tgame_info")
        val versions = HashSet<String>()
        versions.add(config.getString(getLocalInfoKey1(gameId), ""))
        versions.add(config.getString(getLocalInfoKey2(gameId), ""))
        Logger.instance.i("mini_game_helper", "getTGameLocalInfo, gameId:$gameId, gameVersion:$versions")
        return versions
    }

    // Only forwards the first update and steps larger than 0.9
    private fun reportProgress(progress: Float) {
        // Example: 0 is always forwarded; from 0, an update of 0.5 is dropped (step 0.5) and 1.2
        // passes (step 1.2). Flutter receives progress / 100, so 90 becomes 0.9. A lower value
        // other than 0 is never forwarded.
        if (progress == 0f || (progress - downloadProgress) > 0.9) {
            downloadProgress = progress
            AndroidToFlutter.setGameLoadProgress(progress / 100)
        }
    }

    /**
     * Removing before invoking means a callback runs at most once; if none is stored for the key,
     * nothing happens.
     */
    private fun fireCallback(gameId: String, gameVersion: String, path: String, message: String) {
        pendingCallbacks.remove("${gameId}_$gameVersion")?.invoke(path, message)
    }

    private fun getLocalInfoKey1(gameId: String) = "game_local_info1_$gameId"

    private fun getLocalInfoKey2(gameId: String) = "game_local_info2_$gameId"

    fun prepareGame(gameId: String, gameVersion: String, gameUrl: String, gameMd5: String, cb: (path: String, errMsg: String) -> Unit) {
        // The callback is stored before any check, so both the cached path and the download path
        // reach it through fireCallback.
        pendingCallbacks["${gameId}_$gameVersion"] = cb
        val cachedVersions = getLocalGameVersions(gameId)
        val cocosFiles = CocosGameFiles.INSTANCE
        val gameDir = cocosFiles.getGameDir(gameId, gameVersion)

        // Both conditions are needed: a version recorded in preferences whose directory was
        // deleted is downloaded again.
        if (cachedVersions.contains(gameVersion) && FileUtils.exists(gameDir)) {
            reportProgress(95f)
            fireCallback(gameId, gameVersion, gameDir, "")
        } else {
            startDownload(gameId, gameVersion, gameUrl, gameMd5, cb)
        }
    }

    /**
     * After this, needsTtJsUpdate returns false for the same URL.
     */
    fun saveTtJsUrl(url: String) {
        val config = SystemPropertyUtils.getPreferencesProxy("tgame_pref")
        config.putString("tt_js", url)
    }

    /**
     * Connects the download listener to the suspended checkOrUpdateTTJSFile coroutine through its
     * continuation.
     */
    private class TtJsDownloadCallback(
        private val continuation: CancellableContinuation<Boolean>,
        private val md5: String,
        private val url: String
    ) : DownloadListener() {
        /**
         * On the GameScope dispatcher: a matching md5 moves the file to the tt JS dir, saves the
         * URL and resumes true; a mismatch resumes false and deletes the file.
         */
        override fun onSuccess(task: DownloadRequest, file: java.io.File) {
            GameScope.scope.launch(GameScope.INSTANCE.getDispatcher()) {
                val logger = Logger.instance
                if (Md5Utils.checkFile(md5, file)) {
                    file?.renameTo(java.io.File(CocosGameFiles.INSTANCE.getTtJsDir()))
                    saveTtJsUrl(url)
                    logger.i("mini_game_helper", "ttJsFile update success")
                    continuation.resume(true)
                } else {
                    logger.i("mini_game_helper", "ttJsFile update fail md5 not correct")
                    continuation.resume(false)
                    file?.delete()
                }
            }
        }

        /**
         * Deletes the partial file and resumes false, so checkOrUpdateTTJSFile returns false.
         */
        override fun onFailure(task: DownloadRequest, errorType: Int, msg: String, file: java.io.File) {
            val logger = Logger.instance
            logger.i("mini_game_helper", "ttJsFile update fail")
            file?.delete()
            continuation.resume(false)
        }
    }

    /**
     * Each finishing path must call this, or isDuplicateDownload would turn away every later
     * download of that version.
     */
    fun clearDownloading(gameId: String, gameVersion: String) {
        downloadingKeys.remove("${gameId}_$gameVersion")
    }

    private fun isDuplicateDownload(gameId: String, gameVersion: String): Boolean {
        val key = "${gameId}_$gameVersion"
        // HashSet.add returns false when the key is already present, so true means a download is
        // already running.
        return !downloadingKeys.add(key)
    }

    // Keeps the two latest versions; returns the evicted one, or null if the version is already stored
    fun saveLocalVersion(gameId: String, gameVersion: String): String? {
        // Example: slots "v1","v2" and new "v3" return "v1" and store "v2","v3"; a single slot
        // "v1" with new "v2" returns "" and stores "v1","v2". Blank slots are skipped when read.
        val config = SystemPropertyUtils.getPreferencesProxy("tgame_info")
        val versions = mutableListOf<String>()
        config.getString(getLocalInfoKey1(gameId), "").let { if (it.isNotBlank()) versions.add(it) }
        config.getString(getLocalInfoKey2(gameId), "").let { if (it.isNotBlank()) versions.add(it) }
        if (versions.contains(gameVersion)) return null
        val removedVersion = if (versions.size == 2) versions.removeAt(0) else ""
        versions.add(gameVersion)
        config.putString(getLocalInfoKey1(gameId), versions.getOrNull(0) ?: "")
        config.putString(getLocalInfoKey2(gameId), versions.getOrNull(1) ?: "")
        Logger.instance.i("mini_game_helper", "saveTGameLocalVersion, gameId:$gameId, gameVersion:$gameVersion gameVersionList:$versions")
        return removedVersion
    }

    private fun startDownload(
        gameId: String, gameVersion: String, gameUrl: String, gameMd5: String,
        cb: (path: String, errMsg: String) -> Unit
    ) {
        val cocosFiles = CocosGameFiles.INSTANCE
        val tempZipPath = cocosFiles.getTempZipPath(gameId, gameVersion)
        val unzipPath = cocosFiles.getGameDir(gameId, gameVersion)

        val logger = Logger.instance
        logger.i("mini_game_helper", "ready Download $gameId, $gameVersion")
        // A duplicate request returns without a callback. pendingCallbacks already holds the new
        // caller for this version, so the running download answers that caller instead.
        if (isDuplicateDownload(gameId, gameVersion)) {
            logger.i("mini_game_helper", "return for this game is downloading.")
            return
        }
        logger.i("mini_game_helper", "start Download $gameId, $gameVersion")

        // Start time for the download_time value sent to Flutter in onSuccess.
        val downloadStart = System.currentTimeMillis()
        // Sets downloadProgress to 0 so the new download's updates are measured from the start.
        reportProgress(0f)

        FileDownloader.downloadFile(
            gameUrl, tempZipPath, gameMd5, 3,
            GameDownloadCallback(gameId, gameVersion, downloadStart, gameUrl, unzipPath, tempZipPath)
        )
    }

    /**
     * Carries the key, paths and start time that the listener methods need once the download ends.
     */
    private class GameDownloadCallback(
        private val gameId: String,
        private val gameVersion: String,
        private val downloadStart: Long,
        private val gameUrl: String,
        private val unzipPath: String,
        private val tempZipPath: String
    ) : DownloadListener() {
        override fun onProgress(task: DownloadRequest, curPos: Long, total: Long, file: java.io.File) {
            Logger.instance.v("mini_game_helper",
                "onProgress curPos:$curPos, total:$total")
            // Scales bytes to 0 to 90, leaving room for the 95 reported after unzip. Example: 512
            // of 1024 gives 45.
            reportProgress(curPos * 90f / total)
        }

        override fun onFailure(task: DownloadRequest, errorType: Int, msg: String, file: java.io.File) {
            Logger.instance.i("mini_game_helper",
                "TGameLifeViewModel download fail, gameInfo:$gameId cacheFile.path = ${file?.path} errorType = $errorType ")
            // Deletes the file, frees the key and answers the stored callback with an empty path
            // and "download failed".
            GameScope.scope.launch(GameScope.INSTANCE.getDispatcher()) {
                file?.delete()
                clearDownloading(gameId, gameVersion)
                fireCallback(gameId, gameVersion, "", "download failed")
            }
        }

        override fun onSuccess(task: DownloadRequest, file: java.io.File) {
            val logger = Logger.instance
            logger.i("mini_game_helper", "tgame downloadSuccess gameInfo $gameId, $gameVersion")
            // Order: unzip, report timings, delete the zip, report 95, copy engine files, record
            // the version, delete the evicted version, free the key, fire the callback.
            GameScope.scope.launch(GameScope.INSTANCE.getDispatcher()) {
                var errMsg = ""
                val paramMap = hashMapOf<String, Any>(
                    "download_time" to (System.currentTimeMillis() - downloadStart),
                    "download_game_id" to gameId,
                    "download_game_url" to gameUrl,
                    "download_game_version" to gameVersion
                )
                val unzipStart = System.currentTimeMillis()
                val unzipStatus = ZipUtil.unzip(unzipPath, tempZipPath)
                paramMap["unzip_time"] = (System.currentTimeMillis() - unzipStart)
                paramMap["unzip_result"] = unzipStatus.toString()
                // The event goes to Flutter whatever the unzip result.
                AndroidToFlutter.onGameEventNotify(paramMap)

                // On unzip failure the key is freed and the callback gets an empty path with
                // "unzip error"; no version is recorded.
                if (!unzipStatus) {
                    clearDownloading(gameId, gameVersion)
                    errMsg = "unzip error"
                    logger.e("mini_game_helper", "unzip file $tempZipPath to $unzipPath error")
                    fireCallback(gameId, gameVersion, "", errMsg)
                    return@launch
                }
                file?.delete()
                reportProgress(95f)
                val jsEngineStatus = CocosGameFiles.INSTANCE.copyJSBEngineFilesToGame(unzipPath)

                if (!jsEngineStatus) {
                    // Removes the unpacked directory; since the version is not recorded, the next
                    // prepareGame downloads it again.
                    FileUtils.delete(File(unzipPath))
                    clearDownloading(gameId, gameVersion)
                    errMsg = "file copy error"
                    logger.e("mini_game_helper", "copy js engine file to game error")
                    fireCallback(gameId, gameVersion, "", errMsg)
                    return@launch
                }

                // Recording the version only after the copy succeeds means prepareGame's cached
                // path only finds directories that passed both steps.
                val removedVersion = saveLocalVersion(gameId, gameVersion)
                // Null (version already stored) and "" (nothing evicted) both skip the deletion.
                if (!removedVersion.isNullOrBlank()) {
                    val rmVersionPath = CocosGameFiles.INSTANCE.getGameDir(gameId, removedVersion)
                    val rmVersionGamePath = File(rmVersionPath)
                    FileUtils.delete(rmVersionGamePath)
                }

                // The key is freed before the callback fires, so a prepareGame started from inside
                // the callback is not turned away as a duplicate.
                clearDownloading(gameId, gameVersion)
                logger.i("mini_game_helper", "download success, invoke callback with $unzipPath")
                fireCallback(gameId, gameVersion, unzipPath, errMsg)
            }
        }
    }
}
