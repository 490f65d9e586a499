/*
 * Builds a VapPlayerView from the creation parameters that Dart sends as a standard-codec map.
 */
package app.vap

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class VapViewFactory(
    private val flutterAssets: FlutterPlugin.FlutterAssets,
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    override fun create(context: Context, viewId: Int, arguments: Any?): PlatformView {
        val args = arguments as Map<String, Any?>
        val delegateId = args["delegateId"] as Int;
        val asset = args["asset"] as String;
        val file = args["file"] as String;
        val fit = args["fit"] as Int;
        val repeatCount = args["repeatCount"] as Int;
        // Only a non-empty asset name is resolved to its path inside the APK; an empty one is kept
        // so the player falls back to the file.
        val assetPath = if (asset.isEmpty()) asset else flutterAssets.getAssetFilePathByName(asset)
        // The delegateId from Dart, not the platform viewId, is what VapPlayerView puts in front
        // of its events.
        return VapPlayerView(context, delegateId, assetPath, file, fit, repeatCount);
    }
}
