package game.config

import android.content.res.Resources
import java.util.Locale

/**
 * The running game's ids, token and room data, and the sizes the game is told (dp, from the
 * display and the game view's viewport).
 */
object RunningGameInfo {
    var gameId = 0
        private set
    var cpId = 0
        private set
    var token = ""
    var roomType = 0
    var env = ""

    private val density get() = Resources.getSystem().displayMetrics.density

    val screenWidth get() = (Resources.getSystem().displayMetrics.widthPixels / density).toInt()
    val screenHeight get() = (Resources.getSystem().displayMetrics.heightPixels / density).toInt()
    val windowWidth get() = (ViewportTracker.width / density).toInt()
    val windowHeight get() = (ViewportTracker.height / density).toInt()
    val gameTop get() = 0
    val gameLeft get() = 0
    val gameRight get() = windowWidth
    val gameBottom get() = windowHeight
    val language: String get() = Locale.getDefault().language
    val pixelRatio get() = density.toDouble()

    fun setGameIds(gameId: Int, cpId: Int) {
        this.gameId = gameId
        this.cpId = cpId
    }
}
