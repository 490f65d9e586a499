/*
 * Wraps an AnimView as a Flutter platform view that plays one animation from an app asset or a
 * file. The init block sets up scaling, looping, the listener and the resource fetcher, sizes the
 * view to the window, and then starts playback. Player callbacks go to Dart through
 * CallFlutterBridge with the view id first. Mixed-in images and text are requested from Dart the
 * same way and handed back to the player asynchronously.
 */
package app.vap

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import com.tencent.qgame.animplayer.AnimConfig
import com.tencent.qgame.animplayer.AnimView
import com.tencent.qgame.animplayer.inter.IAnimListener
import com.tencent.qgame.animplayer.inter.IFetchResource
import com.tencent.qgame.animplayer.mix.Resource
import com.tencent.qgame.animplayer.util.ScaleType
import io.flutter.plugin.platform.PlatformView
import java.io.File

class VapPlayerView(
    private val context: Context,
    private val viewId: Int,
    asset: String,
    file: String,
    fit: Int,
    repeatCount: Int,
) : PlatformView, IAnimListener, IFetchResource {
    private val view: AnimView = AnimView(context)

    // The view id is always prepended to the event arguments.
    private fun sendEvent(name: String, arguments: List<*>? = null, callback: ((Any?) -> Unit)? = null) {
        // For example, listOf(tag) becomes [viewId, tag] and no arguments become [viewId].
        val args = arguments?.toMutableList()?.apply {
            add(0, viewId)
        } ?: mutableListOf<Any>(viewId)
        CallFlutterBridge.callFlutter(name, args, callback)
    }

    override fun getView(): View {
        return view
    }

    override fun dispose() {
        view.stopPlay()
    }

    fun fitToScreen(view: View) {
        val wm = context.getSystemService("window") as WindowManager
        // API 30 and later use the current window bounds; older versions use the default display's
        // metrics with the origin at 0,0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val bounds = wm.currentWindowMetrics.bounds
            view.layout(bounds.left, bounds.top, bounds.right, bounds.bottom)
        } else {
            var metrics = DisplayMetrics()
            wm.defaultDisplay.getMetrics(metrics)
            view.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
        }
    }

    init {
        // Fit 0 stretches, 1 fits inside while keeping the aspect ratio, and any other value, such
        // as 2, crops to fill.
        val scale = when (fit) {
            0 -> ScaleType.FIT_XY
            1 -> ScaleType.FIT_CENTER
            else -> ScaleType.CENTER_CROP
        }
        // A repeat count of -1 becomes Int.MAX_VALUE; any other value, such as 3, is passed on
        // unchanged.
        val loop = if (repeatCount == -1) Int.MAX_VALUE else repeatCount
        this.view.setAnimListener(this)
        this.view.setFetchResource(this)
        this.view.setScaleType(scale)
        this.view.setLoop(loop)
        this.view.setBackgroundColor(Color.TRANSPARENT)
        fitToScreen(this.view)
        // A non-empty asset path is opened through the APK's AssetManager; otherwise the file path
        // is played from storage.
        if (asset.isNotEmpty()) {
            this.view.startPlay(context.assets, asset)
        } else {
            this.view.startPlay(File(file))
        }
    }

    override fun fetchImage(resource: Resource, result: (Bitmap?) -> Unit) {
        sendEvent("onFetchImage", listOf(resource.tag)) { response ->
            val bytes = response as? ByteArray
            // Any reply that is not a ByteArray gives the player a null bitmap, including errors
            // and notImplemented, which ResultCallback turns into null.
            result(bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) })
        }
    }

    override fun fetchText(resource: Resource, result: (String?) -> Unit) {
        sendEvent("onFetchText", listOf(resource.tag)) { response ->
            result(response as? String)
        }
    }

    override fun onFailed(errorType: Int, errorMsg: String?) {
        sendEvent("onVideoFailed", listOf(errorType, errorMsg))
    }

    override fun onVideoComplete() {
        sendEvent("onVideoComplete")
    }

    override fun onVideoConfigReady(config: AnimConfig): Boolean {
        // Dart receives [viewId, fps, totalFrames, width, height].
        sendEvent("onVideoReady", listOf(config.fps, config.totalFrames, config.width, config.height))
        return true
    }

    override fun onVideoDestroy() {
    }

    override fun onVideoRender(frameIndex: Int, config: AnimConfig?) {
        sendEvent("onVideoRender", listOf(frameIndex))
    }

    override fun onVideoStart() {
        sendEvent("onVideoStart")
    }

    override fun releaseResource(resources: List<Resource>) {
        for (resource in resources) {
            resource.bitmap?.recycle()
        }
    }
}
