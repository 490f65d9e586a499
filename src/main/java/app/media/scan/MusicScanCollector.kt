/*
 * Gathers audio items from the media store and from the configured music folders into one list
 * that is handed to a single callback. The methods are overrides of MediaScanTask hooks. onPrepare
 * loads the media store results into the shared map. onMediaFound adds folder finds that exist and
 * have an audio MIME type. onScanFinished sorts everything newest first, delivers it and then
 * resets the collector.
 */
package app.media.scan

import app.shared.kit.base.util.FileUtils
import app.log.Logger
import app.media.model.MediaItem
import app.media.model.MediaScanner
import java.io.File

class MusicScanCollector(private var callback: ((List<MediaItem>) -> Unit)?) : MediaScanTask() {

    /**
     * Keyed by item id, so a file found both in the media store and in a folder is kept once, as
     * the entry found first.
     */
    private val list = LinkedHashMap<String, MediaItem>()

    /**
     * Read again from AudioFileFilter.musicFolders each time the property is accessed.
     */
    override val rootPaths: Array<String>
        get() = AudioFileFilter.musicFolders.toTypedArray()

    override fun onMediaFound(tag: String, item: MediaItem) {
        Logger.instance.debug(TAG, "each music ${item.name}")
        // Files that no longer exist are skipped before the MIME check.
        if (!FileUtils.exists(item.path)) {
            Logger.instance.debug(TAG, "music File Not exist: ${item.path}")
            return
        }
        if (AudioFileFilter.isAudioMimeType(item.mime)) {
            list.putIfAbsent(item.id, item)
        } else {
            Logger.instance.warn(TAG, "not support music mime type: ${item.mime}")
        }
    }

    /**
     * A 524288-byte file is rejected because the test is <=; it takes 524289 bytes or more to
     * pass.
     */
    override fun isSupported(file: File): Boolean {
        // Only existing audio files larger than 512 KiB are accepted
        if (!file.exists() || !AudioFileFilter.isAudioFile(file.absolutePath) || file.length() <= 512 * 1024) {
            Logger.instance.warn(TAG, "not support ${file.absolutePath}")
            return false
        }
        return true
    }

    override fun onPrepare() {
        val otherList = MediaScanner.queryMusic()
        Logger.instance.debug(TAG, "onOtherScan $otherList")
        // Plain assignment overwrites any entry with the same id, unlike the putIfAbsent in
        // onMediaFound.
        otherList.forEach { item ->
            list[item.id] = item
        }
    }

    override fun onScanStarted() {
        Logger.instance.debug(TAG, "onQueryMusicBegin")
    }

    override fun onDirectoryScanned(processDir: String) {
        Logger.instance.warn(TAG, "onScanProcess list size: ${list.size}" + " in $processDir")
    }

    override fun onScanFinished() {
        // This local list shadows the field, which is why the map below is reached through
        // this.list.
        val list = list.values.toList()
            .sortedByDescending {
                it.date
            }
        Logger.instance.debug(TAG, "onQueryMusicComplete $list")

        // The callback is set to null after its first call, so a repeated finish neither answers
        // the Flutter request twice nor delivers the cleared map.
        callback?.invoke(list)
        this.list.clear()
        callback = null
    }

    companion object {
        private const val TAG = "audio_scanner"
    }
}
