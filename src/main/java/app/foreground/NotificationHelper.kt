/*
 * Builds an ongoing notification that the user cannot clear, whose tap opens the app's launch
 * activity. Its title, text, intent action and argument come from the mutable `config`.
 * `buildNotification` calls `createChannel` on every build. On Android O and later,
 * `createChannel` registers a low-importance channel with no vibration. On every API level it
 * returns the same channel id. Set `config` before building, because its values are read only at
 * build time.
 */
package app.foreground

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import app.util.lib.base.tools.SystemPropertyUtils

object NotificationHelper {

    /**
     * Read on each `buildNotification` call, so a change affects only notifications built after
     * it.
     */
    var config: NotifyInfo = NotifyInfo()
    private val app: Application by lazy { SystemPropertyUtils.getApplication() }

    /**
     * Returns "channel_id_other" on every API level. Below O there are no channels, so nothing is
     * registered and the builder just carries the id.
     */
    fun createChannel(context: Context) = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
            val channelName = context.getString(TextResIds.titleResId)

            val notificationChannel =
                NotificationChannel("channel_id_other", channelName, (NotificationManager.IMPORTANCE_LOW))
            notificationChannel.let {
                it.lightColor = Color.BLUE
                // Keeps the notification off the lock screen.
                it.lockscreenVisibility = Notification.VISIBILITY_SECRET
                it.description = context.getString(TextResIds.contentResId)
                it.setSound(Uri.EMPTY, Notification.AUDIO_ATTRIBUTES_DEFAULT)
                it.enableVibration(false)
            }

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(notificationChannel)
            "channel_id_other"
        }
        else -> {
            "channel_id_other"
        }
    }

    fun buildNotification(context: Context): Notification{
        val pm = context.packageManager
        val packageName = context.packageName
        // Null when the package has no launch activity. The launch intent's action is replaced by
        // `config.action`, and `config.actionArgs` travels as the "action_arg" extra.
        val launchIntent = pm.getLaunchIntentForPackage(packageName)?.apply {
            action = config.action
            putExtra("action_arg", config.actionArgs)
        }

        val title = config.title
        val text = config.content
        val iconResId = IconResIds.iconResId

        // Without a launch intent an empty notification is returned
        val intent = launchIntent ?: return Notification()
        // NEW_TASK lets a non-activity context start the activity. CLEAR_TOP reuses an existing
        // instance and closes the activities above it.
        intent.flags = intent.flags or
            Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
        // FLAG_IMMUTABLE exists only from API 23, hence the version split. The request code is the
        // current millis cut to an Int, so builds made in different milliseconds get separate
        // PendingIntents.
        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getActivity(
                context,
                System.currentTimeMillis().toInt(),
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        } else {
            PendingIntent.getActivity(
                context,
                System.currentTimeMillis().toInt(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

        val builder = NotificationCompat.Builder(context, createChannel(context))
        builder.setDefaults(Notification.DEFAULT_LIGHTS)
        builder.setContentIntent(pendingIntent)
        builder.setContentTitle(title)
        builder.setContentText(text)
        builder.setSmallIcon(iconResId)
        val notification = builder.build()
        // Plain assignment replaces any flags the builder set. Together, the two flags stop the
        // user from swiping the notification away.
        notification.flags = Notification.FLAG_ONGOING_EVENT or Notification.FLAG_NO_CLEAR
        return notification
    }
}
