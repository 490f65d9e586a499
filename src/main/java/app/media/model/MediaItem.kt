package app.media.model

// One audio item as the picker hands it to Dart (as JSON): date is in seconds, duration in milliseconds.
data class MediaItem(
    val id: String,
    val name: String?,
    val album: String?,
    val mime: String?,
    val artist: String?,
    val duration: Long,
    val path: String,
    val uri: String?,
    val date: Long,
    val type: Int,
)
