package app.media.scan

import android.os.Environment
import java.io.File

// Which files count as music, and where the folder scan looks for them.
object AudioFileFilter {

    private val mimeByExtension = mapOf(
        "mp3" to "audio/mpeg",
        "m4a" to "audio/mp4",
        "aac" to "audio/aac",
        "wav" to "audio/x-wav",
        "flac" to "audio/flac",
        "ogg" to "audio/ogg",
    )

    val audioMimeTypes: Collection<String> = mimeByExtension.values

    val musicFolders: Collection<String>
        get() = listOf(Environment.DIRECTORY_MUSIC, Environment.DIRECTORY_DOWNLOADS)
            .map { Environment.getExternalStoragePublicDirectory(it).absolutePath }

    fun isAudioMimeType(mime: String?): Boolean = mime != null && mime.lowercase() in audioMimeTypes

    fun isAudioFile(path: String): Boolean = mimeTypeOf(path) != null

    fun mimeTypeOf(path: String): String? = mimeByExtension[File(path).extension.lowercase()]
}
