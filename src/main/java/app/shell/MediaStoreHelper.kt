package app.shell

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File

// A small text marker kept as an audio entry in shared storage, so it outlives the app's own data.
object MediaStoreHelper {

    // The file Uri of the entry titled name, or null when there is none.
    fun findAudioUri(context: Context, name: String): Uri? {
        val projection = arrayOf(MediaStore.MediaColumns.DATA)
        context.contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
            "${MediaStore.MediaColumns.TITLE} = ?", arrayOf(name), null
        )?.use {
            if (it.moveToFirst()) {
                val path = it.getString(0) ?: return null
                return Uri.fromFile(File(path))
            }
        }
        return null
    }

    fun writeContent(context: Context, name: String, content: String) {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.TITLE, name)
            put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MUSIC)
            } else {
                put(MediaStore.MediaColumns.DATA, File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), name).path)
            }
        }
        val uri = context.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values) ?: return
        context.contentResolver.openOutputStream(uri)?.use { it.write(content.toByteArray()) }
    }

    fun readText(context: Context, uri: Uri): String =
        context.contentResolver.openInputStream(uri)?.use { String(it.readBytes()) } ?: ""
}
