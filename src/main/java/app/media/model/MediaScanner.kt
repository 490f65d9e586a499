/*
 * Reads audio entries from the Android media store and turns each row into a MediaItem.
 * setApplication must be called before queryMusic, which otherwise returns an empty list. The
 * query filters by audio MIME type and a duration of at least 15 seconds, orders rows by _ID
 * descending, and then keeps only files larger than 512 KiB on disk. readRow reads each field by
 * its position in columns.
 */
package app.media.model

import android.app.Application
import android.content.ContentUris
import android.database.Cursor
import android.provider.MediaStore
import app.shared.kit.base.util.Md5Utils
import app.log.Logger
import app.media.scan.AudioFileFilter
import java.io.File

object MediaScanner {

    private var application: Application? = null

    fun setApplication(context: Application) {
        application = context
    }

    fun queryMusic(): List<MediaItem> {
        // Without an application there is no content resolver, so the scan yields nothing instead
        // of failing.
        val context = application ?: return emptyList()
        val resultList = ArrayList<MediaItem>()
        // Supported audio MIME types lasting at least 15 seconds
        val selection = "mime_type in (${AudioFileFilter.audioMimeTypes.joinToString(", ") { "?" }}) AND duration >= 15000"
        // One placeholder per MIME type, bound in the same order by the selection arguments; three
        // types give mime_type in (?, ?, ?). A null cursor leaves the list empty.
        val cursor = context.contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            columns,
            selection,
            AudioFileFilter.audioMimeTypes.toTypedArray(),
            "${MediaStore.MediaColumns._ID} DESC"
        )
        cursor?.use {
            while (it.moveToNext()) {
                // _ID is found by name, while every other field is read by position; it is the
                // last entry of columns, index 7.
                val idColumn = it.getColumnIndex(MediaStore.MediaColumns._ID)
                if (idColumn == -1) {
                    Logger.instance.warn(TAG, "skip idColumn $idColumn")
                    continue
                }
                readRow(it, idColumn)?.takeIf {
                    // 512 * 1024 is 524288 bytes; File.length() is 0 for a missing file, so rows
                    // whose file is gone are dropped as well.
                    File(it.path).length() > 512 * 1024
                }?.let(resultList::add)
            }
        }
        return resultList
    }

    /**
     * Positions 0 to 6 must match the order of columns; any read failure is logged and the row is
     * skipped by returning null.
     */
    private fun readRow(cursor: Cursor, idColumn: Int): MediaItem? {
        try {
            val id = cursor.getLong(idColumn)
            val title = cursor.getString(0)
            val dateModify = cursor.getLong(1)
            val filePath = cursor.getString(2)
            val album = cursor.getString(3)
            val artist = cursor.getString(4)
            val mimeType = cursor.getString(5)
            val duration = cursor.getLong(6)
            val contentUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)
            // The MD5 of the file path becomes the item id that MusicScanCollector uses to merge
            // duplicates.
            return MediaItem(Md5Utils.md5(filePath), title, album, mimeType, artist, duration, filePath, contentUri.toString(), dateModify, 1)
        } catch (e: Exception) {
            Logger.instance.error(TAG, "scan failed at ", e)
            return null
        }
    }

    private const val TAG = "MediaScanner"

    /**
     * Built on first use; the order of these entries is what readRow depends on.
     */
    private val columns by lazy {
        arrayOf(
            MediaStore.MediaColumns.TITLE,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.ALBUM,
            MediaStore.MediaColumns.ARTIST,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.DURATION,
            MediaStore.MediaColumns._ID,
        )
    }

}
