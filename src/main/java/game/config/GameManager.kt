/*
 * Keeps one cached Cocos game view in step with a platform view host and forwards host messages to
 * the game through GameJsbHelper. init stores the view factory, resolves the JS asset paths from
 * the Flutter assets and registers a network listener whose changes reach the game as JSON.
 * gameState starts at 0, becomes 1 when a start waits for a host, 2 while running and 3 after
 * closing. startGame launches at once only when a host is attached; otherwise
 * onPlatformViewAttached resumes it later with the stored gamePath. onDetachedFromActivity closes
 * the game and drops the factory and the listener, so init must run again before another game can
 * start.
 */
package game.config

import android.app.Application
import app.connectivity.NetworkMonitor
import app.log.Logger
import app.minigame.view.GameViewAssembler
import com.dorratro.tt.gamebaselib.GameJsbHelper
import game.cocos.CocosGameView
import game.flutter.GameScope
import io.flutter.embedding.engine.plugins.FlutterPlugin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 游戏中间控制层。向下控制游戏进程的生命周期，向上进行 JSB 的消息转发。
 */
object GameManager {

    var networkMonitor: NetworkMonitor? = null
    var factory: GameViewAssembler? = null
    /**
     * Created by ensureSession and cleared only by releaseSession.
     */
    private var gameSession: CocosGameView? = null

    /**
     * Host that attached last; onPlatformViewDispose compares against it by equality.
     */
    private var platformOwner: Any? = null
    private var attached = false
    /**
     * 0 initial, 1 pending start, 2 running, 3 closed; only 1 and 2 are tested by isPendingStart
     * and isGameRunning.
     */
    private var gameState = 0
    private var gamePath = ""

    /**
     * Kept in one val so that the same function instance is passed to both addConnectedListener
     * and removeConnectedListener.
     */
    private val networkCallback : (Boolean) -> Unit = { sendNetworkChange(it) }

    /**
     * Default used until initAssets replaces it; the other three paths stay empty until then.
     */
    private var cocosJsPath = "flutter_assets/packages/gameplugin/assets/js/cocos2d-jsb.js"
    private var builtinJsPath = ""
    private var engineJsPath = ""
    private var innerJsPath = ""

    // 延迟创建和缓存游戏视图，在 startGame 时进行创建和复用。
    fun ensureSession(): Boolean {
        if (null == gameSession) {
            // 取不成功才返回。
            gameSession = factory?.createGameView()
            if (gameSession == null) {
                return false
            }
        }
        return true
    }

    fun getEngineJsPath(): String {
        return engineJsPath
    }

    fun getCocosJsPath(): String {
        return cocosJsPath
    }

    fun getInnerJsPath(): String {
        // With innerJsPath "a/tt-inner.js" this yields "@assets/a/tt-inner.js"; before init it
        // yields just "@assets/".
        val path = "@assets/" + innerJsPath
        Logger.instance.log(
            "mini_game_manager",
            "inner js path $path"
        )
        return path
    }

    fun getBuiltinJsPath(): String {
        val path = "@assets/" + builtinJsPath
        Logger.instance.log(
            "mini_game_manager",
            "builtin path $path"
        )
        return path
    }

    fun setGameButtonState(state: Int) {
        // State 0 is logged and never forwarded to the game.
        if (state == 0) {
            Logger.instance.log(
                "mini_game_manager",
                "skip setGameSdkState 0",
            )
            return
        }
        GameJsbHelper.INSTANCE.updateButtonState(state)
    }

    fun sendGameText(text: String) {
        gameSession?.onEditTextChanged(text)
    }

    fun getNetworkType(): String {
        // Falls back to "none" before init or after unregisterNetwork.
        return networkMonitor?.getNetworkType() ?: "none"
    }

    fun notifyRoomInfo(info: String) {
        GameJsbHelper.INSTANCE.roomInfoChange(info)
    }

    fun notifySwitchMode(sync: Boolean) {
        GameJsbHelper.INSTANCE.showSwitchMode(sync)
    }

    fun notifyTips(tip: Int) {
        GameJsbHelper.INSTANCE.showTips(tip)
    }

    fun notifyUserList(info: String) {
        GameJsbHelper.INSTANCE.userListChange(info)
    }

    fun notifyPermissions(info: String) {
        GameJsbHelper.INSTANCE.changePermissions(info)
    }

    fun init(application: Application, factory: GameViewAssembler, assets: FlutterPlugin.FlutterAssets) {
        Logger.instance.log("mini_game_manager", "init")
        this@GameManager.factory = factory
        initAssets(assets)
        val monitor = NetworkMonitor.create(application)
        monitor.addConnectedListener(networkCallback)
        networkMonitor = monitor
    }

    private fun initAssets(assets: FlutterPlugin.FlutterAssets) {
        cocosJsPath = assets.getAssetFilePathByName("assets/js/cocos2d-jsb.js", "gameplugin")
        builtinJsPath = assets.getAssetFilePathByName("assets/js/jsb-builtin.js", "gameplugin")
        engineJsPath = assets.getAssetFilePathByName("assets/js/jsb-engine.js", "gameplugin")
        innerJsPath = assets.getAssetFilePathByName("assets/js/tt-inner.js", "gameplugin")
        Logger.instance.log(
            "mini_game_manager",
            "init asset $cocosJsPath, $builtinJsPath, $engineJsPath, $innerJsPath")
    }

    private fun unregisterNetwork() {
        networkMonitor?.removeConnectedListener(networkCallback)
        networkMonitor = null
    }

    fun pauseGame() {
        gameSession?.clickActionButton()
    }

    fun isGameRunning(): Boolean {
        return gameState == 2
    }

    fun isPendingStart(): Boolean {
        return gameState == 1
    }

    suspend fun startGame(gamePath: String): Boolean {
        Logger.instance.log("mini_game_manager", "startGame $gamePath; attached = $attached")
        this.gamePath = gamePath
        // Sends the current connectivity to the game before any view exists for this start.
        sendNetworkChange()
        // The result is ignored; without a session startImpl changes nothing and gameState keeps
        // its old value.
        ensureSession()
        // Without a host the request is parked as pending, and the stored gamePath is used when
        // tryResumeGame runs.
        if (!attached) {
            gameState = 1
            return false
        }
        startImpl()
        // False when no game view could be made, e.g. without a factory.
        return isGameRunning()
    }

    fun tryResumeGame() {
        Logger.instance.log("mini_game_manager", "tryResumeGame state $gameState")
        if (isPendingStart()) {
            GameScope.scope.launch {
                startImpl()
            }
        }
    }

    private suspend fun startImpl() {
        // The two values of the pair are passed to the view as strings.
        val ids = ViewportTracker.getStartParams()
        // gameState becomes 2 and the view starts on the main thread, but only if a session
        // exists.
        withContext(Dispatchers.Main) {
            gameSession?.run {
                gameState = 2
                startGame(gamePath, ids.first.toString(), ids.second.toString())
            }
        }
    }

    /**
     * The default is evaluated on every call, so it reads false when no monitor is set.
     */
    fun sendNetworkChange(isConnected: Boolean = networkMonitor?.isConnected() ?: false) {
        JSONObject().apply {
            put("isConnected", isConnected)
            put("networkType", (networkMonitor?.getNetworkType() ?: "none"))
        }.let {
            GameJsbHelper.INSTANCE.networkChange(it.toString())
        }
    }

    /**
     * Runs closeGame on the main thread, where the view is paused and destroyed.
     */
    suspend fun closeGameAsync(): Boolean {
        return withContext(Dispatchers.Main) {
            closeGame()
        }
    }

    fun closeGame(): Boolean {
        Logger.instance.log(
            "mini_game_manager",
            "closeGame",
        )
        gamePath = ""
        // State 3 is not pending, so a later attach does not restart this game.
        gameState = 3
        val result = releaseSession()
        // Detaches the engine delegate, passing 0 and null.
        GameJsbHelper.INSTANCE.setGameEngineJsbDelegate(0, null)
        Logger.instance.log(
            "mini_game_manager",
            "closeGame result $result",
        )
        return result
    }

    private fun releaseSession(): Boolean {
        // The view is paused, then it is destroyed, then its view is destroyed. The result is true
        // only if a session existed.
        gameSession?.run {
            onPause()
            onDestroy()
            destroyView()
            gameSession = null
            return true
        }
        return false
    }

    fun onDetachedFromActivity() {
        Logger.instance.log("mini_game_manager", "onDetachedFromActivity")
        closeGame()
        // After this, ensureSession returns false until init supplies a new factory.
        factory = null
        unregisterNetwork()
    }

    fun onPlatformViewAttached(owner: Any) {
        Logger.instance.log("mini_game_manager", "onPlatformViewAttached $owner")
        platformOwner = owner
        attached = true
        // Starts the game only when startGame ran while no host was attached.
        tryResumeGame()
    }

    fun onPlatformViewDispose(owner: Any) {
        Logger.instance.log("mini_game_manager", "onPlatformViewDispose $owner")
        // A dispose from an owner that has already been replaced, now or before the launched
        // block runs, is ignored, so it cannot clear the newer attachment.
        if (platformOwner == owner) {
            GameScope.scope.launch {
                if (platformOwner != owner) return@launch
                platformOwner = null
                attached = false
                // 运行中的游戏回到待启动状态，视图重新挂载时再恢复。
                if (isGameRunning()) {
                    // The session is kept, so the next attach restarts the same view with the
                    // stored gamePath.
                    gameState = 1
                }
            }
        }
    }
}
