package game.config

/**
 * Pixel size of the game's platform view, as the view factory last recorded it.
 */
object ViewportTracker {
    @JvmStatic
    var width = 0
        private set

    @JvmStatic
    var height = 0
        private set

    @JvmStatic
    fun setViewport(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    /** (gameId, cpId) of the game to start, as RunningGameInfo holds them. */
    @JvmStatic
    fun getStartParams(): Pair<Int, Int> = RunningGameInfo.gameId to RunningGameInfo.cpId
}
