/*
 * Turns event JSON text into the request body. It compresses according to DataConfig.compressType,
 * ZLIB through Deflater or GZIP through GZIPOutputStream, and leaves the text uncompressed for any
 * other type. When encodeType is BASE64, the compressed bytes are Base64-encoded without line
 * breaks. Otherwise, or when nothing was compressed, the original text is returned unchanged. A
 * null config means GZIP and BASE64.
 */
package push.analytic.core.data

import android.util.Base64
import app.log.Logger
import com.dorratro.core.plugin.push_message_analytic.worker.DataCompressType
import com.dorratro.core.plugin.push_message_analytic.worker.DataConfig
import com.dorratro.core.plugin.push_message_analytic.worker.DataEncodeType
import java.io.ByteArrayOutputStream
import java.util.zip.Deflater
import java.util.zip.GZIPOutputStream

object PayloadEncoder {

    private const val TAG = "PushMessageAnalytic:BylinkReporter"

    fun encode(config: DataConfig?, text: String): String {
        return compressAndEncode(config, text)
    }

    private fun compressAndEncode(config: DataConfig?, text: String): String {
        var compressedData: ByteArray? = null
        val compressType = config?.compressType ?: DataCompressType.GZIP
        when (compressType) {
            DataCompressType.ZLIB -> {
                compressedData = deflate(text.toByteArray(Charsets.UTF_8))
            }

            DataCompressType.GZIP -> {
                val os = ByteArrayOutputStream()
                // use closes the writer, which writes the gzip trailer before os is read; reading
                // before the close would give a truncated stream.
                GZIPOutputStream(os).bufferedWriter()
                    .use {
                        it.write(text)
                    }
                compressedData = os.toByteArray()
            }

            else -> {

            }

        }
        var encodeData = text
        when (config?.encodeType ?: DataEncodeType.BASE64) {
            // With no compressed bytes, the plain text is returned rather than Base64 of the text.
            DataEncodeType.BASE64 -> encodeData = compressedData?.let {
                String(Base64.encode(it, Base64.NO_WRAP), Charsets.UTF_8)
            } ?: encodeData
            else -> {}
        }
        return encodeData
    }

    /**
     * Produces zlib-format output using Deflater's default level. On an exception it logs and
     * returns the input uncompressed, and end() always frees the native deflater.
     */
    private fun deflate(data: ByteArray): ByteArray {
        val deflater = Deflater()
        deflater.reset()
        deflater.setInput(data)
        deflater.finish()
        return try {
            val os = ByteArrayOutputStream(data.size)
            val buffer = ByteArray(1024)
            while (!deflater.finished()) {
                val size = deflater.deflate(buffer)
                os.write(buffer, 0, size)
            }
            os.toByteArray()
        } catch (exception: Exception) {
            Logger.error(TAG, "compress: ", exception)
            data
        } finally {
            deflater.end()
        }
    }
}
