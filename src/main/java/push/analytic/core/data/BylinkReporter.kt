/*
 * Sends push-arrival analytics events as signed, compressed HTTP POSTs. reportPushArrival drops
 * repeated message ids and payloads that have neither push_type nor seq, then checks that a
 * configuration is stored. It builds a track event from the push data, stored common parameters,
 * the user id and device info, and passes it to postEvent. postEvent serializes the event to JSON,
 * encodes it with PayloadEncoder and enqueues an OkHttp call whose URL carries query parameters
 * plus an HMAC-SHA256 signature. Config, common params and user id live in companion state shared
 * by every instance; Store loads them lazily from SharedPreferences and its save methods write
 * them back.
 */
package push.analytic.core.data

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import androidx.collection.LruCache
import androidx.core.app.NotificationManagerCompat
import app.log.Logger
import app.push.analytic.xm.ContextHolder
import com.google.gson.Gson
import com.dorratro.core.plugin.push_message_analytic.worker.BylinkConfig
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class BylinkReporter {

    companion object {
        /**
         * Cached config shared by all instances; it stays null until Store.loadConfig or
         * Store.saveConfig sets it.
         */
        private var config: BylinkConfig? = null
        /**
         * Set true only when a non-blank saved config was read or saveConfig ran; isReady blocks
         * sending while it is false.
         */
        private var initialized = false

        private var userId: String? = null

        /**
         * An empty map means "not loaded": getCommonParams reloads from preferences whenever it is
         * empty, so a saved empty map is re-read on every call.
         */
        private var commonParams: Map<String, Any?> = mutableMapOf()

        private val configLock = Any()
        private val userLock = Any()

        /**
         * Stamped on each outgoing batch as "seq"; it counts up from 1 and wraps to 0 after 65535.
         */
        private var sequence = 1

        val store = Store()

        /**
         * Reads the default notification channel id from the app manifest meta-data on first use;
         * the value is null when that key is absent.
         */
        private val channelIdLazy = lazy {
            val context = ContextHolder.getAppContext()
            val ai: ApplicationInfo =
                context.getPackageManager().getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                )
            val bundle = ai.metaData
            bundle?.get("com.google.firebase.messaging.default_notification_channel_id") as String?
        }

        private const val TAG = "PushMessageAnalytic:BylinkReporter"
        private const val TRACK_KEY_CONFIG = "track_key_config"
        private const val TRACK_KEY_COMMON_PARAMS = "track_key_common_params"
        private const val TRACK_KEY_USER = "track_key_user"
        private const val TRACK_SP_NAME = "com.dorratro.android.push.message.analytic"
    }

    /**
     * Holds the last 200 message ids seen by this instance. Evicted ids count as new again, and
     * separate reporter instances do not share the cache.
     */
    private val dedupCache = LruCache<String, String>(200)

    /**
     * One client per reporter, built on the first post, with 60-second connect, read and write
     * timeouts and retry on connection failure.
     */
    private val httpClientLazy = lazy {
        OkHttpClient.Builder()
            .connectTimeout(60000, TimeUnit.MILLISECONDS)
            .readTimeout(60000, TimeUnit.MILLISECONDS)
            .writeTimeout(60000, TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }

    /**
     * Calls loadConfig first so that a config saved in an earlier run sets initialized before it
     * is checked.
     */
    private fun isReady(): Boolean {
        store.loadConfig()
        if (initialized.not()) {
            Logger.info(TAG, "BylinkReporter no init")
        }
        return initialized
    }

    /**
     * Returns true when the id's string is already cached; in both branches the id is put again,
     * which refreshes its recency. A null id becomes "null", so every id-less message after the
     * first counts as a duplicate.
     */
    fun isDuplicateMessage(messageId: Any?): Boolean {
        val key = messageId.toString()
        val value = dedupCache.get(key)
        return if (value.isNullOrBlank()) {
            dedupCache.put(key, key)
            false
        } else {
            dedupCache.put(key, key)
            true
        }
    }

    /**
     * Data is rejected only when push_type and seq are both null or empty; for example {push_type:
     * "x"} passes.
     */
    fun isInvalidData(envData: Map<*, *>): Boolean {
        val type = envData["push_type"]?.toString()
        val seq = envData["seq"]?.toString()
        if (type.isNullOrEmpty() && seq.isNullOrEmpty()) {
            Logger.info(TAG, "invalidData pass:$envData")
            return true
        }
        return false
    }

    private fun getHttpClient(): OkHttpClient {
        return httpClientLazy.value
    }

    /**
     * Signed form is "POST|<serverPath>|<query>", where the query is the string sent in the URL.
     */
    private fun buildSigningString(queryParams: String): String {
        return "POST|" + store.loadConfig().serverConfig.serverPath + "|" + queryParams
    }

    /**
     * The query string is built once and used in both the URL and the signature, so both carry the
     * same tonce timestamp.
     */
    private fun buildSignedUrl(): String {
        val baseUrl = getBaseUrl()
        val queryParams = buildQueryParams()
        return "$baseUrl?$queryParams&signature=${computeSignature(queryParams)}"
    }

    /**
     * The URL and the path are joined with no separator added.
     */
    private fun getBaseUrl(): String {
        store.loadConfig().let {
            val domain = it.serverConfig.serverUrl
            val uri = it.serverConfig.serverPath

            return "$domain$uri"
        }
    }

    /**
     * The key is secretKey's UTF-8 bytes. The MAC covers buildSigningString's output and is
     * returned as lowercase hex, so a 32-byte MAC gives 64 characters.
     */
    private fun computeSignature(queryParams: String): String {
        val key = SecretKeySpec(
            store.loadConfig().serverConfig.secretKey.toByteArray(Charsets.UTF_8),
            "HmacSHA256"
        )
        val mac = Mac.getInstance(key.algorithm).apply {
            init(key)
        }
        return mac.doFinal(buildSigningString(queryParams).toByteArray(Charsets.UTF_8))
            .toHexBytes().toString(Charsets.UTF_8)
    }

    private fun buildQueryParams(): String {
        val config = store.loadConfig()
        val accessKey: String = config.serverConfig.accessKey
        val apiName: String = config.serverConfig.serverScope
        // compress and encode are sent as enum ordinals, so reordering the constants of
        // DataCompressType or DataEncodeType changes the numbers sent.
        val compress: Int = config.dataConfig.compressType.ordinal
        val encode: Int = config.dataConfig.encodeType.ordinal
        // tonce is the current time in milliseconds and changes on every request.
        val tonce = System.currentTimeMillis()
        val version: Int = config.dataConfig.proxyVersion
        return "access_key=$accessKey&api_name=$apiName&compress=$compress&encode=$encode&tonce=$tonce&version=$version"
    }

    /**
     * Writes each byte as two ASCII hex digits, high nibble first; for example 0xA7 becomes
     * 'a','7'.
     */
    private fun ByteArray.toHexBytes(): ByteArray {
        val hexDigits = byteArrayOf(
            '0'.code.toByte(), '1'.code.toByte(), '2'.code.toByte(), '3'.code.toByte(),
            '4'.code.toByte(), '5'.code.toByte(), '6'.code.toByte(), '7'.code.toByte(),
            '8'.code.toByte(), '9'.code.toByte(), 'a'.code.toByte(), 'b'.code.toByte(),
            'c'.code.toByte(), 'd'.code.toByte(), 'e'.code.toByte(), 'f'.code.toByte()
        )

        val result = ByteArray(this.size * 2)
        var i = 0
        while (i < this.size) {
            // Masking with 0xFF turns a signed byte such as -89 into 167, keeping both nibble
            // indexes in 0..15.
            val byte = this[i].toInt() and 0xFF
            result[i * 2] = hexDigits[byte ushr 4]
            result[i * 2 + 1] = hexDigits[byte and 15]
            i += 1
        }
        return result
    }

    /**
     * Returns silently when no config is stored. Otherwise it sends asynchronously on OkHttp's
     * threads, and both callbacks only log.
     */
    fun postEvent(eventIdForLog: String, eventData: Map<String, Any?>) {
        if (!isReady()) return
        Logger.debug(TAG, "track event id:${eventIdForLog} data:$eventData")
        Logger.info(TAG, "track event id:${eventIdForLog}")
        val eventDataJson = Gson().toJson(eventData)
        val dataConfig = store.loadConfig().dataConfig
        // The body is the JSON after PayloadEncoder's compression and encoding, still sent with
        // the application/json media type.
        val requestBody = PayloadEncoder.encode(dataConfig, eventDataJson)
            .let { it.toRequestBody("application/json".toMediaType()) }
        val request = Request.Builder()
            .header("clientPackageId", store.loadConfig().clientInfo.appPackageName)
            .url(buildSignedUrl())
            .post(requestBody)
            .build()
        getHttpClient().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Logger.error(TAG, "track event $eventIdForLog fail, request:${call.request()}", e)
            }

            override fun onResponse(call: Call, response: Response) {
                Logger.info(TAG, "track event $eventIdForLog success")
            }
        })
    }

    fun reportPushArrival(data: PushData) {
        // The cast throws when "data" is missing or is not a map.
        val envData = data.contentMap["data"] as Map<*, *>
        val messageId = data.contentMap["messageId"]
        Logger.info(TAG, "track messageId:$messageId")
        // The duplicate check runs first, so an id is recorded even when the message is then
        // dropped as invalid or because no config is stored.
        if (isDuplicateMessage(messageId)) return
        if (isInvalidData(envData)) return
        if (!isReady()) return

        // "on" or "off", taken from the app-wide and channel-level notification state.
        val settings = if (store.isNotificationEnabled()) "on" else "off"
        val propertiesMap = mutableMapOf<String, Any?>()
        propertiesMap.apply {
            //消息类型
            put("push_type", envData["push_type"]?.toString() ?: "")
            //消息 Id
            put("push_id", envData["seq"]?.toString() ?: "")
            //用户 uid
            put("peer_id", envData["uid"]?.toString() ?: "")
            //厂商
            put("platform", data.msgFrom)
            //内容
            put("content", envData["body"]?.toString() ?: "")
            //app 存活状态
            put("ext_state", data.foregroundStatus.toString())
            //app生命周期状态
            put("state", data.lifeStatus)

            put("ety", "svr_info")

            put("result", settings)

            put("\$element_id", "app_sys_push_arrival")

            // Common params, and after them deviceInfo, are put after the fixed keys, so a key
            // with the same name in either one overrides the value set above.
            putAll(store.getCommonParams())

            val userId = store.getUserId()
            // True only when the stored user id is non-blank.
            put("\$is_login_id", !userId.isNullOrBlank())

            put("client_version", store.loadConfig().clientInfo.appVersion)
            put("package_name", store.loadConfig().clientInfo.appPackageName)
            put("build_times", store.loadConfig().clientInfo.appBuildNumber)
            putAll(store.loadConfig().deviceInfo)
        }

        val libDataMap = mapOf<String, Any?>(
            "\$lib" to "Flutter", "\$lib_version" to "0.0.1",
            "\$lib_method" to "", "\$lib_detail" to "",
            "\$app_version" to store.loadConfig().clientInfo.appVersion
        )

        // distinct_id is the stored user id, or deviceInfo's "$device_id" when that id is null or
        // blank.
        val eventMap = store.getUserId().let {
            if (it.isNullOrBlank()) {
                store.loadConfig().deviceInfo["\$device_id"]
            } else {
                it
            }
        }.let {
            mapOf<String, Any?>(
                "type" to "track",
                "event" to "app_sys_push_arrival",
                "distinct_id" to it,
                "time" to System.currentTimeMillis(),
                "app_name" to store.loadConfig().serverConfig.appName,
                "lib" to libDataMap, "properties" to propertiesMap
            )
        }

        // Batch wrapper holding a single event in "data", with the current thread id as "pid".
        val bylinkDataMap = mutableMapOf(
            "seq" to sequence,
            "pid" to Thread.currentThread().id,
            "data" to listOf(eventMap),
        )

        // For example 65535 becomes 0.
        sequence = (sequence + 1) % 65536

        postEvent("app_sys_push_arrival", bylinkDataMap as Map<String, Any?>)
    }

    /**
     * Holds no state of its own: every method reads or writes the companion fields, so all Store
     * instances see the same data.
     */
    class Store() {

        /**
         * Under configLock, a blank stored JSON yields a config parsed from "{}" and sets
         * initialized to false. The result is cached, so preferences are not read again until
         * saveConfig replaces it.
         */
        fun loadConfig(): BylinkConfig {
            synchronized(configLock) {
                if (BylinkReporter.config == null) {
                    val config: BylinkConfig?
                    val json: String? = getPreferences()
                        .getString(BylinkReporter.TRACK_KEY_CONFIG, "")
                    if (json.isNullOrBlank()) {
                        initialized = false
                        config = Gson().fromJson("{}", BylinkConfig::class.java)
                    } else {
                        config = Gson().fromJson(json, BylinkConfig::class.java)
                        initialized = true
                    }
                    BylinkReporter.config = config
                }
                return BylinkReporter.config!!
            }
        }

        fun getCommonParams(): Map<String, Any?> {
            synchronized(commonParams) {
                if (commonParams.isEmpty()) {
                    val json = getPreferences().getString(TRACK_KEY_COMMON_PARAMS, "{}")
                    // Gson parses into a generic Map, so numeric values come back as Double.
                    commonParams = Gson().fromJson<Map<String, Any?>>(json, Map::class.java)
                }
                return commonParams
            }
        }

        fun getNotificationChannelId(): String? {
            return channelIdLazy.value
        }

        /**
         * A missing key gives "", which is cached like any value. saveUserId(null) resets the
         * cache, so the next call reads preferences again.
         */
        fun getUserId(): String? {
            synchronized(userLock) {
                if (userId == null) {
                    userId = getPreferences().getString(TRACK_KEY_USER, "")
                }
                return userId
            }
        }

        /**
         * Returns false when notifications are off app-wide. Otherwise it returns true unless, on
         * Android 8.0 or later, the manifest's default channel exists with importance NONE.
         */
        fun isNotificationEnabled(): Boolean {
            val manager: NotificationManagerCompat =
                NotificationManagerCompat.from(ContextHolder.getAppContext())
            if (manager.areNotificationsEnabled().not()) {
                return false
            }
            val channelId = getNotificationChannelId()
            if (channelId == null) {
                return true
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return true
            }
            val channel = manager.getNotificationChannel(channelId)
            return channel == null || channel.importance != NotificationManagerCompat.IMPORTANCE_NONE
        }

        /**
         * Memory and initialized are updated at once; apply() writes to disk asynchronously.
         */
        fun saveConfig(config: BylinkConfig) {
            synchronized(configLock) {
                BylinkReporter.config = config
                initialized = true
                val json = Gson().toJson(config)
                getPreferences().edit().apply {
                    putString(BylinkReporter.TRACK_KEY_CONFIG, json)
                }.apply()
            }
        }

        /**
         * Replaces the in-memory map; an empty map given here is reloaded from preferences on the
         * next getCommonParams.
         */
        fun saveCommonParams(params: Map<String, Any>) {
            synchronized(commonParams) {
                BylinkReporter.commonParams = params
                getPreferences().edit().apply {
                    putString(TRACK_KEY_COMMON_PARAMS, Gson().toJson(params))
                }.apply()
            }
        }

        fun saveUserId(userId: String?) {
            synchronized(BylinkReporter.userLock) {
                BylinkReporter.userId = userId
                getPreferences().edit().apply {
                    putString(BylinkReporter.TRACK_KEY_USER, userId)
                }.apply()
            }
        }

        private fun getPreferences(): SharedPreferences {
            return ContextHolder.getAppContext().getSharedPreferences(
                BylinkReporter.TRACK_SP_NAME,
                Context.MODE_PRIVATE
            )
        }
    }
}
