/*
 * Sends calls from native code to the Dart side over one shared MethodChannel. Each public
 * function names a Dart method and passes its arguments as a string, number, list or map.
 * `setMethodChannel` must run before any call, because `callFlutter` reads the lateinit channel
 * inside a coroutine, and an unset channel throws there. Replies go to a `BaseMethodResult`, which
 * only logs errors and missing handlers. On success it hands the raw result to an optional
 * callback. `getMic`, `isFollowUsers` and `login` turn the Dart reply into a JSON string before
 * passing it on.
 */
package game.flutter

import app.log.Logger
import app.game.jsb.GameResult
import game.config.RunningGameInfo
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * 与Flutter通信MethodChannel封装
 */
object AndroidToFlutter {

    private const val TAG = "mini_game_a2f"

    /** The same object, for Java callers that write AndroidToFlutter.instance. */
    @JvmField val instance = this

    /**
     * Replaced on each `setMethodChannel` call. Calls made afterwards use the newest channel.
     */
    private lateinit var methodChannel: MethodChannel

    /**
     * 设置 Flutter 通信 MethodChannel 对象
     */
    fun setMethodChannel(methodChannel: MethodChannel) {
        this.methodChannel = methodChannel
    }

    /**
     * Shared reply handler. On error or notImplemented it only logs, and no callback runs, so a
     * caller waiting on its `cb` never hears back.
     */
    private abstract class BaseMethodResult(val method: String) : MethodChannel.Result {
        override fun error(errorCode: String, errorMsg: String?, errorDetails: Any?) {
            Logger.e(TAG, "$method call error $errorCode, $errorMsg, $errorDetails")
        }

        override fun notImplemented() {
            Logger.e(TAG, "method notImplemented")
        }
    }

    /**
     * Logs right away, then invokes the channel inside a coroutine launched on `GameScope.scope`.
     * Any callback therefore runs later, from that scope's context, never before this function
     * returns.
     */
    private fun callFlutter(
        method: String,
        params: Any? = null,
        callback: ((Any?) -> Unit)? = null
    ) {
        Logger.i(TAG, "call flutter method $method, $params")
        GameScope.scope.launch {
            methodChannel.invokeMethod(method, params, object : BaseMethodResult(method) {
                override fun success(result: Any?) {
                    Logger.d(TAG, "call flutter method $method result $result")
                    callback?.invoke(result)
                }
            })
        }
    }

    fun showInputMethod() = callFlutter("showInputMethod")

    fun showToast(content: String) = callFlutter("showToast", content)

    fun showCard(openId: String) = callFlutter("showCard", openId)

    /**
     * With no ids given, an empty list is sent under "openIdList".
     */
    fun setVoiceMode(mode: Int, openIds: List<Any> = listOf()) = callFlutter(
        "setVoiceMode",
        mapOf("mode" to mode, "openIdList" to openIds)
    )

    /**
     * Sent as a two-element list in the order [code, msg].
     */
    fun tokenError(code: Int, msg: String) = callFlutter("tokenError", listOf(code, msg))

    fun sendFeedback(content: String) {
        Logger.i(TAG, "feedback content:$content")
        var feedback = content
        // Text containing the word "content" is parsed as a JSON object, and only its "content"
        // field is sent. For example, {"content":"hi"} sends "hi"; other text is sent as it is.
        if (content.contains("content")) {
            try {
                val json = JSONObject(content)
                feedback = json.getString("content")
            } catch (e: JSONException) {
                // Plain text that only mentions the word.
            }
        }
        callFlutter("feedback", feedback)
    }

    fun followUser(openId: String) = callFlutter("followUser", openId)

    /**
     * The Dart reply must be a map. It reaches `cb` as a JSON object string, so a reply {mic: 1}
     * arrives as "{\"mic\":1}".
     */
    fun getMic(cb: (String) -> Unit) = callFlutter("getMic") { result ->
        cb(JSONObject(result as Map<*, *>).toString())
    }

    fun hideInputActionButton() = callFlutter("hideInputActionButton")

    fun hideInputContainer() = callFlutter("hideInputContainer")

    fun hideInputMethod() = callFlutter("hideInputMethod")

    fun isFollowUsers(openIdList: List<String>, cb: (String) -> Unit) {
        callFlutter("isFollowUsers", openIdList) {
            // An unchecked cast: the reply is treated as a string-keyed map.
            it as Map<String, Any>
            Logger.i(TAG, "isFollowUsers result $it")
            // An empty reply map gives `cb` an empty string. Any other reply is wrapped by
            // `GameResult` and serialised.
            if (it.isEmpty())
                cb("")
            else
                cb(GameResult.fromMap(it.toMutableMap()).toJsonString())
        }
    }

    /**
     * Both ids are parsed with `toInt()`. Non-numeric text throws NumberFormatException before
     * Dart is called.
     */
    fun login(cpId: String, gameId: String, cb: (String) -> Unit) = callFlutter(
        "login",
        listOf(cpId.toInt(), gameId.toInt())
    ) {
        // The reply must hold "ret", "msg" and a "result" map. For example, {ret: 0, msg: "ok",
        // result: {uid: "u"}} becomes {"ret":0, "msg":"ok", "result":{"uid":"u", "roomType":…},
        // "env":…}.
        val response = it as Map<*, *>
        val map = response["result"] as Map<String, *>
        val data = JSONObject()
        for (item in map) {
            data.put(item.key, item.value)
        }
        // `roomType` and `env` are read when the reply arrives, not when login was called.
        data.put("roomType", RunningGameInfo.roomType)
        val root = JSONObject()
        root.put("ret",response["ret"])
        root.put("msg",response["msg"])
        root.put("result",data)
        root.put("env", RunningGameInfo.env)
        cb(root.toString())
    }

    fun onGameEventNotify(map: Map<String, Any>) = callFlutter("onGameEventNotify", map)

    fun setGameLoadProgress(progress: Float) = callFlutter("setGameLoadProgress", progress)

    fun onGameLoadFail() = callFlutter("onGameLoadFail")

    fun onGameLoadSuccess() = callFlutter("onGameLoadSuccess")

    fun onGameLoading(progress: Double) = callFlutter("onGameLoading", progress)

    fun onGameStart() = callFlutter("onGameStart")

    fun sdkButtonClicked(idx: Int) = callFlutter("sdkButtonClicked", idx)

    fun setMyMicEnable(enable: Boolean) = callFlutter("setMyMicEnable", enable)

    fun setActionButtonText(text: String) = callFlutter("setActionButtonText", text)

    fun gameAllReady() = callFlutter("gameAllReady")

    /**
     * The `multiline` argument is sent under the key "isMultiline". Every other key matches its
     * parameter name.
     */
    fun setInputContent(defaultValue: String, maxLength: Int, multiline: Boolean, confirmHold: Boolean, inputType: String) =
        callFlutter(
            "setInputContent", mapOf(
                "defaultValue" to defaultValue,
                "maxLength" to maxLength,
                "isMultiline" to multiline,
                "confirmHold" to confirmHold,
                "inputType" to inputType
            )
        )

    fun setExtRoomInfo(info: String) = callFlutter("setExtRoomInfo", info)

    fun showInputActionButton() = callFlutter("showInputActionButton")

    fun showInputContainer() = callFlutter("showInputContainer")

}
