// Stand-in for Tencent VAP (com.tencent.qgame.animplayer): no video decoding; it reads the animation's "vapc"
// config box (frames, fps, size, mixed sources) from the file, asks for the mixed images and texts and waits for their
// answers, then drives the listener as the player does (config ready, start, one render per frame and loop until
// stopPlay, complete), drawing a plain frame.
package com.tencent.qgame.animplayer

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.widget.FrameLayout
import com.tencent.qgame.animplayer.inter.IAnimListener
import com.tencent.qgame.animplayer.inter.IFetchResource
import com.tencent.qgame.animplayer.mix.Resource
import com.tencent.qgame.animplayer.util.ScaleType
import org.json.JSONObject
import java.io.File
import java.io.InputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class AnimView(context: Context) : FrameLayout(context) {
    private var listener: IAnimListener? = null
    private var fetchResource: IFetchResource? = null
    private var scaleType = ScaleType.FIT_XY
    private var playLoop = 1
    private var frame = -1
    @Volatile private var stopped = false
    private val paint = Paint().apply { color = Color.rgb(255, 120, 0); textSize = 40f }

    init {
        setWillNotDraw(false)
    }

    fun setAnimListener(listener: IAnimListener?) { this.listener = listener }
    fun setFetchResource(fetchResource: IFetchResource?) { this.fetchResource = fetchResource }
    fun setScaleType(type: ScaleType) { scaleType = type }
    fun setLoop(playLoop: Int) { this.playLoop = playLoop }

    fun startPlay(file: File) = play { file.inputStream() }
    fun startPlay(assetManager: AssetManager, assetsPath: String) = play { assetManager.open(assetsPath) }
    /** Ends the playback: no further frame is rendered, and a wait for mixed sources ends. */
    fun stopPlay() { stopped = true }

    private fun play(open: () -> InputStream) = Thread {
        val json = try {
            readConfig(open().use { it.readBytes() })
        } catch (e: Exception) {
            listener?.onFailed(ERROR_FILE, "0x7 file can't read: $e")
            return@Thread
        }
        if (json == null) {
            listener?.onFailed(ERROR_CONFIG, "0x2 vapc box not found")
            return@Thread
        }
        val info = json.getJSONObject("info")
        val config = AnimConfig().apply {
            fps = info.optInt("fps", 20).coerceAtLeast(1)
            totalFrames = info.getInt("f")
            width = info.getInt("w")
            height = info.getInt("h")
        }
        val resources = fetch(json.optJSONArray("src"))
        if (listener?.onVideoConfigReady(config) == false) return@Thread
        listener?.onVideoStart()
        play@ for (loop in 1..playLoop.coerceAtLeast(1)) {
            for (i in 0 until config.totalFrames) {
                if (stopped) break@play
                frame = i
                postInvalidate()
                listener?.onVideoRender(i, config)
                Thread.sleep(1000L / config.fps)
            }
        }
        listener?.onVideoComplete()
        fetchResource?.releaseResource(resources)
        listener?.onVideoDestroy()
    }.start()

    /** The payload of the file's first box of type "vapc" (4-byte big-endian size, type, JSON). */
    private fun readConfig(bytes: ByteArray): JSONObject? {
        for (i in 4..bytes.size - 4) {
            if (bytes[i] == 'v'.code.toByte() && String(bytes, i, 4, Charsets.ISO_8859_1) == "vapc") {
                val size = ((bytes[i - 4].toInt() and 0xff) shl 24) or ((bytes[i - 3].toInt() and 0xff) shl 16) or
                    ((bytes[i - 2].toInt() and 0xff) shl 8) or (bytes[i - 1].toInt() and 0xff)
                return JSONObject(String(bytes, i + 4, size - 8, Charsets.UTF_8))
            }
        }
        return null
    }

    private fun fetch(src: org.json.JSONArray?): List<Resource> {
        val resources = (0 until (src?.length() ?: 0)).map {
            val s = src!!.getJSONObject(it)
            Resource(s.getString("srcTag"), s.getString("srcType"))
        }
        val answered = CountDownLatch(if (fetchResource == null) 0 else resources.size)
        for (r in resources) {
            if (r.type == "txt") fetchResource?.fetchText(r) { r.text = it; answered.countDown() }
            else fetchResource?.fetchImage(r) { r.bitmap = it; answered.countDown() }
        }
        // As the player does, playback waits until every mixed source has had its answer, or until stopPlay.
        while (!stopped && !answered.await(10, TimeUnit.MILLISECONDS)) {
        }
        return resources
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (frame >= 0) {
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat() / 4, paint)
            canvas.drawText("VAP frame $frame", 20f, height / 4f + 50f, paint)
        }
    }

    companion object {
        const val ERROR_CONFIG = 10005
        const val ERROR_FILE = 10007
    }
}
