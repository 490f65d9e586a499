/*
 * Connects the mini-game engine to a Flutter host. On engine attach it opens the "gameplugin"
 * method channel: incoming calls go to `FlutterCallAndroid`, and the same channel goes to
 * `AndroidToFlutter` for outgoing calls. It then builds and binds the JSB host API. Each activity
 * attach builds a view assembler, initialises `GameManager` and registers the "cocosDelegate"
 * platform view factory. The two delegates are created only when null and are shared by the host
 * API and the assembler. Every detach from an activity, including for configuration changes,
 * disposes the host API and drops both delegates, so the next attach builds fresh ones.
 */
package game.flutter

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.log.Logger
import app.game.jsb.GameJsbDelegate
import app.glview.Scheduler
import app.jsb.openapi.FlutterModuleApi
import app.jsb.openapi.JsbHostApiImpl
import app.jsb.openapi.JsbModuleFactory
import app.jsb.openapi.PigeonJsbMessages
import app.minigame.view.GameViewAssembler
import app.minigame.view.MiniGameViewFactory
import app.minigame.view.RootViewFactory
import com.dorratro.tt.cocoslib.CocosGameEngineJsbDelegate
import com.dorratro.tt.gamebaselib.GameJsbHelper
import game.config.GameManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformViewRegistry

/** MiniGamePlugin */
class MiniGamePlugin : FlutterPlugin, ActivityAware {
    private lateinit var channel: MethodChannel
    /**
     * Null before the first setup and after `release`. `setupEngine` builds a new one in either
     * case.
     */
    private var jsbHandle: PigeonJsbMessages.ModuleHostApi? = null
    private var operateDelegate: GameJsbDelegate? = null
    private var jsbDelegate: CocosGameEngineJsbDelegate? = null
    private var viewFactory: MiniGameViewFactory? = null
    /**
     * Main-looper handler. Both delayed scheduler runnables and the host API run through it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 需要通过 flutterPluginBinding 获取一些信息, 所以将binding作为成员变量
     */
    private lateinit var mFlutterPluginBinding: FlutterPluginBinding

    /**
     * Stores the binding, which `setupActivity` reads later. Flutter attaches a plugin to the
     * engine before it attaches it to an activity.
     */
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        Logger.d(TAG, "onAttachedToEngine")
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "gameplugin")
        channel.setMethodCallHandler(FlutterCallAndroid)
        AndroidToFlutter.setMethodChannel(channel)
        this.mFlutterPluginBinding = flutterPluginBinding
        GameJsbHelper.INSTANCE.setLog { msg ->
            Logger.d(TAG, msg)
        }

        val binaryMessenger = flutterPluginBinding.binaryMessenger
        val registry = flutterPluginBinding.platformViewRegistry
        val context = flutterPluginBinding.applicationContext
        setupEngine(binaryMessenger, registry, context)
    }

    /**
     * Each object is built only when its field is null, so repeated calls reuse existing
     * instances. The `!!` operators rely on the null checks just above having filled both
     * delegates.
     */
    private fun setupEngine(
        binaryMessenger: BinaryMessenger,
        registry: PlatformViewRegistry,
        context: Context
    ) {
        if (null == operateDelegate) {
            operateDelegate = GameJsbDelegate(context.applicationContext as Application)
        }

        if (null == jsbDelegate) {
            jsbDelegate = CocosGameEngineJsbDelegate(object : Scheduler {
                override fun postDelayed(runnable: Runnable, delayMillis: Long) {
                    mainHandler.postDelayed(runnable, delayMillis)
                }
            })
        }

        if (null == jsbHandle) {
            jsbHandle = JsbHostApiImpl(
                JsbModuleFactory(),
                FlutterModuleApi(binaryMessenger),
                mainHandler,
                jsbDelegate!!,
                operateDelegate!!
            )
        }

        // Runs on every call, so the messenger always points at the current handle, including one
        // rebuilt after `release`.
        PigeonJsbMessages.ModuleHostApi.setUp(binaryMessenger, jsbHandle)
    }

    /**
     * This shares operateDelegate and jsbDelegate with setupEngine, so the view assembler and the host API
     * use the same instances when both exist.
     */
    private fun setupActivity(activity: Activity) {
        // A new root factory for each activity. It goes to both the assembler and the view
        // factory.
        val rootFactory = RootViewFactory(activity)
        // Built from the activity's application here, and from the application context in
        // `setupEngine`. Whichever runs first creates the instance they share.
        if (null == operateDelegate) {
            operateDelegate = GameJsbDelegate(activity.application)
        }

        if (null == jsbDelegate) {
            jsbDelegate = CocosGameEngineJsbDelegate(object : Scheduler {
                override fun postDelayed(runnable: Runnable, delayMillis: Long) {
                    mainHandler.postDelayed(runnable, delayMillis)
                }
            })
        }
        // A handle that release() disposed is built again and bound to the messenger.
        setupEngine(mFlutterPluginBinding.binaryMessenger, mFlutterPluginBinding.platformViewRegistry, activity)
        val assembler = GameViewAssembler(activity, rootFactory, jsbDelegate!!, operateDelegate!!)
        GameManager.init(
            activity.application,
            assembler,
            mFlutterPluginBinding.flutterAssets
        )
        // Reports the engine's API levels only after `jsbDelegate` exists, so the values come from
        // the instance in use.
        GameJsbHelper.INSTANCE.setEngineApiLevel(
            jsbDelegate!!.apiLevel,
            jsbDelegate!!.gpApiLevel
        )

        // "cocosDelegate" must match the view type the Dart side requests. The registry keeps the
        // first factory of a type, so that factory is handed each new activity and root.
        val viewFactory = this.viewFactory ?: MiniGameViewFactory(activity, rootFactory).also { this.viewFactory = it }
        // The view factory outlives `release`, so it is updated in place. Views created after a
        // reattach then use the current activity and root factory, not the ones it was built with.
        viewFactory.activity = activity
        viewFactory.rootViewFactory = rootFactory
        mFlutterPluginBinding.platformViewRegistry.registerViewFactory(
            "cocosDelegate",
            viewFactory
        )
    }

    /**
     * Tells `GameManager` first, then disposes the host API, then drops both delegates. The
     * channel, the binding and the view factory are left as they are.
     */
    private fun release() {
        GameManager.onDetachedFromActivity()
        jsbHandle?.run {
            dispose()
            jsbHandle = null
        }
        jsbDelegate = null
        operateDelegate = null
    }

    /**
     * Removes only the incoming handler. The host API and the delegates are released by the
     * activity detach callbacks.
     */
    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        Logger.d(TAG, "onDetachedFromEngine")
        channel.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        val activity = binding.activity
        Logger.d(TAG, "onAttachedToActivity $activity")
        setupActivity(activity)
    }

    /**
     * Fully tears down, so the following `onReattachedToActivityForConfigChanges` rebuilds the
     * delegates and host API against the new activity.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        Logger.d(TAG, "onDetachedFromActivityForConfigChanges")
        release()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        Logger.d(TAG, "onReattachedToActivityForConfigChanges ")
        val activity = binding.activity
        setupActivity(activity)
    }

    override fun onDetachedFromActivity() {
        Logger.d(TAG, "onDetachedFromActivity")
        release()
    }

    companion object {
        /**
         * Log tag for the plugin's lifecycle messages. It is separate from the "mini_game_a2f" tag
         * used by `AndroidToFlutter`.
         */
        private const val TAG = "mini_game_plugin"
    }
}
