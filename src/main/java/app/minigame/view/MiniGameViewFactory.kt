/*
 * Creates the platform views Flutter embeds for the mini game. create reads the width and height
 * in dp from the creation arguments and turns them into pixels with the activity's density. It
 * records those pixels with ViewportTracker and returns a GamePlatformView built from
 * rootViewFactory. When DeviceChecks.isHuawei is true, it may first overwrite the view context's
 * display metrics with those of a virtual display of the same pixel size.
 */
package app.minigame.view

import android.app.Activity
import android.content.Context
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.util.DisplayMetrics
import app.log.Logger
import app.device.SystemHelper.DeviceChecks
import game.config.ViewportTracker
import game.cocos.GamePlatformView
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import kotlin.math.roundToInt

class MiniGameViewFactory(
    var activity: Activity,
    var rootViewFactory: RootViewFactory,
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    companion object {
        private const val TAG = "mini_game_view_factory"
    }

    /**
     * The display is sized in pixels, uses the activity's densityDpi, and has no surface and no
     * flags.
     */
    private fun createDisplay(width: Int, height: Int): VirtualDisplay {
        val displayManager = activity.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        val densityDpi = activity.resources.displayMetrics.densityDpi
        val display = displayManager.createVirtualDisplay(
            "flutter-hw-vd",
            width,
            height,
            densityDpi,
            null,
            0,
        )
        return display
    }

    /**
     * Expects a list of two Doubles, width then height. An element that is not a Double becomes
     * 0.0, and an argument that is not a list gives 0.0 to 0.0. A list with fewer than two
     * elements throws IndexOutOfBoundsException.
     */
    private fun parseArgs(args: Any?): Pair<Double, Double> {
        if (args is List<*>) {
            val width = args[0] as? Double ?: 0.0
            val height = args[1] as? Double ?: 0.0
            Logger.info(TAG, "parseArgs $width, $height")
            return width to height
        }
        return 0.0 to 0.0
    }

    /**
     * Converts dp to pixels with the activity's density, not the view context's. For example,
     * 100.3 dp at density 3.0 is 300.9, which rounds to 301.
     */
    private fun Double.toPixels(): Int {
        val density = activity.resources.displayMetrics.density
        val pixels = (this * density).roundToInt()
        return pixels
    }

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        Logger.info(TAG, "context $context, viewId $viewId, args $args")
        val (widthInDp, heightInDp) = parseArgs(args)
        val width = widthInDp.toPixels()
        val height = heightInDp.toPixels()
        // The viewport is recorded in pixels before adjustMetrics may change the context's
        // metrics.
        ViewportTracker.setViewport(width, height)

        adjustMetrics(context, width, height)

        return GamePlatformView(rootViewFactory)
    }

    // When the view context reports a lower density than the activity,
    // its metrics are replaced by those of a virtual display of the view's size.
    private fun adjustMetrics(context: Context, width: Int, height: Int) {
        if (DeviceChecks.isHuawei) {
            val activityMetrics = activity.resources.displayMetrics
            Logger.info(TAG, "activityMetrics = $activityMetrics")

            val metrics = context.resources.displayMetrics
            Logger.info(TAG, "metrics = $metrics")

            // Only a context that reports a lower density than the activity is changed, and an
            // equal or higher density is left alone.
            if (metrics.density < activityMetrics.density) {
                val display = createDisplay(width, height)
                val displayMetrics = DisplayMetrics()
                display.display.getMetrics(displayMetrics)
                // The display is made only to read its metrics, so it is released at once.
                display.release()
                // setTo copies every field into the object that the view context's resources
                // returned, so the change lands on that object rather than on a copy.
                metrics.setTo(displayMetrics)

                Logger.info(TAG, "after set, metrics = $metrics")
            }
        }
    }
}
