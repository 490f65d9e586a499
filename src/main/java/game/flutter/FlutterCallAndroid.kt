/*
 * Handles Dart's method calls by dispatching on the method name to GameManager, MiniGameHelper or
 * GameJsbHelper.INSTANCE, and answers through the MethodChannel.Result. Names it does not know get
 * notImplemented. Calls that wait on a result or answer from a callback launch in GameScope.scope
 * and reply from there; the rest reply at once. Arguments are cast directly or read with !!, so a
 * wrong type or a missing key throws instead of reaching the target member.
 */
package game.flutter

import app.game.jsb.MiniGameHelper
import app.log.Logger
import com.dorratro.tt.gamebaselib.GameJsbHelper
import game.config.GameManager
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.launch

/**
 * Dart's calls on "gameplugin". Each method is named as the GameManager, MiniGameHelper or
 * GameJsbHelper member it reaches and replies with what that member returns (null for Unit).
 * Several arguments come as a map keyed by the member's parameter names; one comes as itself.
 */
object FlutterCallAndroid : MethodChannel.MethodCallHandler {
    private const val TAG = "mini_game_f2a"

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Logs each call's name and raw arguments before dispatch, including calls that end in
        // notImplemented.
        Logger.i(TAG, "onMethodCall ${call.method} ${call.arguments}")
        // This engine singleton serves the no-argument startGame and every engine-direct method
        // below.
        val engine = GameJsbHelper.INSTANCE
        when (call.method) {
            // With a game directory it starts that game; without one it is the engine's startGame.
            "startGame" -> {
                // A null argument means no game directory was sent; a non-String argument throws
                // ClassCastException.
                val path = call.arguments as String?
                if (path == null) {
                    engine.startGame()
                    result.success(null)
                } else {
                    // The reply is sent from a coroutine in GameScope.scope once
                    // GameManager.startGame returns its value.
                    GameScope.scope.launch { result.success(GameManager.startGame(path)) }
                }
            }
            "closeGame" -> result.success(GameManager.closeGame())
            "closeGameAsync" -> GameScope.scope.launch { result.success(GameManager.closeGameAsync()) }
            "pauseGame" -> { GameManager.pauseGame(); result.success(null) }
            "setGameButtonState" -> { GameManager.setGameButtonState(call.arguments as Int); result.success(null) }
            "sendGameText" -> { GameManager.sendGameText(call.arguments as String); result.success(null) }
            "notifyRoomInfo" -> { GameManager.notifyRoomInfo(call.arguments as String); result.success(null) }
            "notifySwitchMode" -> { GameManager.notifySwitchMode(call.arguments as Boolean); result.success(null) }
            "notifyTips" -> { GameManager.notifyTips(call.arguments as Int); result.success(null) }
            "notifyUserList" -> { GameManager.notifyUserList(call.arguments as String); result.success(null) }
            "notifyPermissions" -> { GameManager.notifyPermissions(call.arguments as String); result.success(null) }
            "getNetworkType" -> result.success(GameManager.getNetworkType())
            "isGameRunning" -> result.success(GameManager.isGameRunning())
            "prepareGame" -> MiniGameHelper.prepareGame(
                call.argument<String>("gameId")!!, call.argument<String>("gameVersion")!!,
                call.argument<String>("gameUrl")!!, call.argument<String>("gameMd5")!!
            ) { path, errMsg ->
                // The answer may come from the download thread; replies go out on the main thread.
                GameScope.scope.launch {
                    // An empty errMsg means success and replies with the prepared path. Any other
                    // message becomes an error reply with code prepareGame and errMsg as its
                    // message.
                    if (errMsg.isEmpty()) result.success(path) else result.error("prepareGame", errMsg, null)
                }
            }
            "checkOrUpdateTTJSFile" -> GameScope.scope.launch {
                // Both map keys are read inside the launched coroutine, and the reply carries
                // checkOrUpdateTTJSFile's return value once it completes.
                result.success(MiniGameHelper.checkOrUpdateTTJSFile(call.argument<String>("url")!!, call.argument<String>("md5")!!))
            }
            "goToReadyPage" -> { engine.goToReadyPage(); result.success(null) }
            "autoJoinGame" -> { engine.autoJoinGame(); result.success(null) }
            "selfReady" -> { engine.selfReady(); result.success(null) }
            "selfJoin" -> { engine.selfJoin(); result.success(null) }
            "onShow" -> { engine.onShow(); result.success(null) }
            "onHide" -> { engine.onHide(); result.success(null) }
            "onMyMicStatusChange" -> { engine.onMyMicStatusChange(call.arguments as String); result.success(null) }
            "onUserTalkingChange" -> { engine.onUserTalkingChange(call.arguments as String); result.success(null) }
            "playMagicExpresion" -> result.success(
                engine.playMagicExpresion(call.argument<String>("openId")!!, call.argument<Int>("expressionId")!!)
            )
            "onTransformFail" -> {
                // Reads errCode as an Int and errMsg as a String from the map argument, then
                // replies null after the engine call returns.
                engine.onTransformFail(call.argument<Int>("errCode")!!, call.argument<String>("errMsg")!!)
                result.success(null)
            }
            "onTransformResult" -> { engine.onTransformResult(call.arguments as String); result.success(null) }
            "prepareV2TResult" -> { engine.prepareV2TResult(); result.success(null) }
            "loginResult" -> { engine.loginResult(call.arguments as String); result.success(null) }
            else -> result.notImplemented()
        }
    }
}
