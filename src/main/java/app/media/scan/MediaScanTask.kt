package app.media.scan

import android.net.Uri
import app.media.model.MediaItem
import app.shared.kit.base.util.Md5Utils
import java.io.File

/**
 * Walks rootPaths on a background thread: onPrepare, onScanStarted, onMediaFound for each supported file,
 * onDirectoryScanned after each directory, then onScanFinished.
 */
abstract class MediaScanTask {

    abstract val rootPaths: Array<String>

    abstract fun onMediaFound(tag: String, item: MediaItem)

    abstract fun isSupported(file: File): Boolean

    abstract fun onPrepare()

    abstract fun onScanStarted()

    abstract fun onDirectoryScanned(processDir: String)

    abstract fun onScanFinished()

    fun execute() {
        Thread({
            onPrepare()
            onScanStarted()
            rootPaths.forEach { root -> scan(root, File(root)) }
            onScanFinished()
        }, "media-scan").start()
    }

    private fun scan(root: String, dir: File) {
        val children = dir.listFiles() ?: return
        children.filter { it.isFile && isSupported(it) }.forEach { onMediaFound(root, toItem(it)) }
        children.filter { it.isDirectory }.forEach { scan(root, it) }
        onDirectoryScanned(dir.absolutePath)
    }

    // Same id as MediaScanner gives (MD5 of the path), so a file found both ways is kept once.
    private fun toItem(file: File): MediaItem {
        val path = file.absolutePath
        return MediaItem(Md5Utils.md5(path), file.nameWithoutExtension, null, AudioFileFilter.mimeTypeOf(path), null, 0,
            path, Uri.fromFile(file).toString(), file.lastModified() / 1000, 1)
    }
}
