/*
 * Connects Dart code to the MiPush SDK and to the BylinkReporter store, and forwards push-click
 * intents back to Dart. When the plugin attaches to the engine it opens two method channels, and
 * both are handled by the same onMethodCall. That method sends most calls to PushMethodRouter and
 * handles init, config and badge calls itself. The activity lifecycle callbacks record the current
 * activity and its launch intent. initXm later uses them to register push and to replay the launch
 * intent, and onNewIntent forwards any intents that arrive afterwards.
 */
package app.push.analytic.xm

import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.util.lib.base.tools.SystemPropertyUtils.getApplication
import app.push.bridge.PushMessageMapper
import app.push.bridge.PushMethodRouter
import push.analytic.core.data.BylinkReporter
import app.log.Logger
import com.google.gson.Gson
import com.dorratro.core.plugin.push_message_analytic.worker.BylinkConfig
import com.xiaomi.channel.commonutils.android.Region
import com.xiaomi.mipush.sdk.MiPushClient
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.PluginRegistry

class XmPushAnalyticPlugin : FlutterPlugin, MethodCallHandler, PluginRegistry.NewIntentListener, ActivityAware {

    companion object {
        private const val TAG = "PMA-PushMessageAnalyticPlugin"

        /**
         * These are static so that notifyXmChannel works without a plugin instance. Each
         * onAttachedToEngine overwrites them, so the channels of the most recently attached engine
         * are the ones used.
         */
        var pushChannel: MethodChannel? = null
        var xmChannel: MethodChannel? = null

        /**
         * Does nothing while xmChannel is null. Any exception from invokeMethod is logged and
         * swallowed, so the caller never sees a failure.
         */
        fun notifyXmChannel(name: String, obj: Any) {
            Logger.info(TAG, "name:$name, obj:$obj")
            try {
                xmChannel?.invokeMethod(name, obj)
            } catch (e: Exception) {
                Logger.error(TAG, "invoke $name with $obj failed", e)
            }
        }
    }

    /**
     * Set by bindActivity and cleared on either detach. While it is null, initXm skips push
     * registration.
     */
    private var activity: Activity? = null

    /**
     * Holds the intent the activity had when bound, or the last intent onNewIntent forwarded.
     * initXm replays it as xm_on_launch.
     */
    private var initialIntent: Intent? = null

    // The router's handlers are members of its Java Companion class; Kotlin names that class, not the
    // static field, so it is reached through an instance.
    private val router = PushMethodRouter.Companion()

    /**
     * If getParam yields null for either key, this returns before result.success is reached.
     * Registration runs only when an activity is bound, but success is reported either way.
     */
    private fun initXm(call: MethodCall, result: MethodChannel.Result) {
        val appId = AppUtils.getParam<String>(call, result, "appId") ?: return
        val appKey = AppUtils.getParam<String>(call, result, "appKey") ?: return
        Logger.info(TAG, "will init with $activity")
        activity?.let {
            // Registration is posted to the main thread, and the region is set before registerPush
            // runs.
            AppUtils.postToMainThread {
                MiPushClient.setRegion(Region.Global)
                MiPushClient.registerPush(it, appId, appKey)
            }
        }
        // initialIntent is not cleared here, so each xm_init call sends xm_on_launch again with
        // the same intent.
        initialIntent?.let {
            Logger.info(TAG, "init: $it")
            sendIntentMessage("xm_on_launch", it)
        }
        result.success(null)
    }

    private fun setupChannels(binaryMessenger: BinaryMessenger) {
        // Both channels use this instance as handler, so any method name below is accepted on
        // either channel.
        pushChannel = MethodChannel(binaryMessenger, "plugins.dorratro.com/push_message_analytic").also {
            it.setMethodCallHandler(this)
        }
        xmChannel = MethodChannel(binaryMessenger, "plugins.dorratro.com/xm_push_channel").also {
            it.setMethodCallHandler(this)
        }
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The application context is stored before the channels exist, so ContextHolder is already
        // set when the first call arrives.
        ContextHolder.setAppContext(flutterPluginBinding.applicationContext)
        setupChannels(flutterPluginBinding.binaryMessenger)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Logger.debug(TAG, "onDetachedFromEngine")
        // Only the handlers are removed. The static channel fields stay non-null, so
        // notifyXmChannel still invokes on them after detach.
        pushChannel?.setMethodCallHandler(null)
        xmChannel?.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "xm_set_user_account" -> router.setUserAccount(call, result)
            "xm_set_alias" -> router.setAlias(call, result)
            "xm_subscribe" -> router.setTopic(call, result)
            "xm_unset_user_account" -> router.removeUserAccount(call, result)
            "xm_unset_alias" -> router.removeAlias(call, result)
            "xm_unsubscribe" -> router.removeTopic(call, result)
            "xm_get_reg_id" -> router.getRegId(result)
            "xm_is_push_enable" -> router.isPushSupported(result)
            "xm_is_xiaomi_device" -> router.isXiaomiDevice(result)
            "xm_get_all_alias" -> router.getAliases(result)
            "xm_get_all_topic" -> router.getTopics(result)
            "xm_get_all_user_account" -> router.getUserAccounts(result)
            "xm_init" -> initXm(call, result)
            "Messaging#initBylinkConfig" -> {
                // The casts are unchecked and there is no try here. A non-map argument or a
                // malformed config JSON throws out of onMethodCall.
                val args = call.arguments as Map<String, String>
                Logger.info(TAG, "initBylinkConfig ${args["config"]} ${args["uid"]}")
                val config = Gson().fromJson(args["config"], BylinkConfig::class.java)
                val uid = args["uid"]
                // The entry is typed String by the map's declared type but cast to Map; generic
                // casts are unchecked at runtime, so a nested map passes through.
                val commonParams = args["commonParams"] as Map<String, Any>
                Logger.info(TAG, "initBylinkConfig $config $uid")
                // The config, user id and common params are saved in this order, in the shared
                // BylinkReporter store.
                BylinkReporter.store.let {
                    it.saveConfig(config)
                    it.saveUserId(uid)
                    it.saveCommonParams(commonParams)
                }
                result.success(true)
            }
            "isEnableNotificationAndChannel" -> result.success(BylinkReporter.store.isNotificationEnabled())
            "savePushBadgeCount" -> { try {
                // Any cast failure, such as a missing or non-Int count, is caught and logged, and
                // success(null) is still returned.
                val map = call.arguments as Map<String, Any>

                val number = map["count"] as Int
                val key = map["key"] as String
                // Only this key is stored. For example, {count:3, key:"push_badge_count_key"}
                // saves 3, while {count:3, key:"other"} saves nothing and still succeeds.
                if (key == "push_badge_count_key") {
                    val application = getApplication()
                    PrefsStore.INSTANCE.putInt(key, number, application)
                    Logger.info("savePushBadgeCount", map.toString())
                }
            } catch (e: Exception) {
                Logger.info("savePushBadgeCount", "error:" + e.message)
            }
            result.success(null) }
            else -> result.notImplemented()
        }
    }

    private fun bindActivity(activity: Activity?) {
        // The intent is captured at bind time so initXm can replay it. The app context is filled
        // from the activity only if engine attach has not set one.
        initialIntent = activity?.intent
        this.activity = activity
        if (ContextHolder.getAppContext() == null) {
            ContextHolder.setAppContext(activity?.applicationContext)
        }
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        Logger.debug(TAG, "onAttachedToActivity")
        binding.addOnNewIntentListener(this)
        bindActivity(binding.activity)
        val activity = binding.activity
        // Applies only above API 21. Only WRITE_EXTERNAL_STORAGE is checked, but both permissions
        // are requested with request code 1. If write access is already granted, READ_PHONE_STATE
        // is never requested.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            val checkPermission = ContextCompat.checkSelfPermission(
                activity,
                WRITE_EXTERNAL_STORAGE
            )
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                this.activity?.let {
                    val permissions = arrayOf(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE)
                    ActivityCompat.requestPermissions(it, permissions, 1)
                }
            }
        }
    }

    override fun onDetachedFromActivityForConfigChanges() {
        // A config-change detach also drops the launch intent. Reattaching reads it again from the
        // new activity.
        activity = null
        initialIntent = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // The new binding needs its own listener registration.
        binding.addOnNewIntentListener(this)
        bindActivity(binding.activity)
    }

    override fun onDetachedFromActivity() {
        Logger.debug(TAG, "onDetachedFromActivity")
        activity = null
        initialIntent = null
    }

    override fun onNewIntent(intent: Intent): Boolean {
        Logger.info(TAG, "onNewIntent intent: $intent")
        // Returns true only when the intent matched and was sent, which tells Flutter it was
        // handled. That intent then becomes initialIntent for a later initXm.
        return sendIntentMessage("xm_on_resume", intent).also { if (it) initialIntent = intent }
    }

    private fun sendIntentMessage(method: String, intent: Intent): Boolean {
        Logger.info(TAG, "sendXmMessageFromIntent action: " + intent.action)
        Logger.info(TAG, "sendXmMessageFromIntent click_action: " + intent.getStringExtra("click_action"))
        // An intent matches when the action string equals either the intent action or its
        // click_action extra. A matching intent with no extras returns false.
        if ("com.norviza.ttchat.xmpush.action" == intent.action || "com.norviza.ttchat.xmpush.action" == intent.getStringExtra("click_action")) {
            val extras = intent.extras ?: return false
            val map = PushMessageMapper.bundleToMap(extras)
            // Still returns true when xmChannel is null and nothing is delivered.
            xmChannel?.invokeMethod(method, map)
            return true
        }
        return false
    }
}
