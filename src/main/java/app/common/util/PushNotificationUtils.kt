/*
 * Posts a text notification through the platform notification service, gated by the enabled flag
 * that initPushNotificationOpenStatus loads from the preference store. Until that load runs,
 * enabled keeps its default of true. On Android O and later, each call creates a channel whose id
 * is the package name, the same id the builder uses. Each post takes a new id from an incrementing
 * counter, so a new notification never replaces an earlier one.
 */
package app.common.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.blankj.utilcode.util.Utils
import com.fensaren.module_common.R
import preference.PreferenceStore

class PushNotificationUtils {

    companion object {
        var enabled = true
        /**
         * Read and then incremented on every post, so consecutive notifications get 1001, 1002 and
         * so on.
         */
        var notificationId = 1001

        val channelName = "PushNotification"

        /**
         * The stored value defaults to true when the key has never been written.
         */
        suspend fun initPushNotificationOpenStatus() {
            enabled = PreferenceStore.get(Utils.getApp(), "preference_key_push_notification", true)

        }

        fun showNotification(text: String) {
            if (!enabled) {
                return
            }

            var notificationManager: NotificationManager =
                Utils.getApp().getSystemService("notification") as NotificationManager

            val context = Utils.getApp()
            val notificationManagerCompat =
                NotificationManagerCompat.from(context)
            // Channels exist only from O; the channel id must match the one passed to the builder
            // below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    context.packageName,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                notificationManagerCompat.createNotificationChannel(channel)
            }


            val notification = NotificationCompat.Builder(
                context,
                context.packageName
            ).setContentTitle(text)
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_notification)
                .setOngoing( false)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setPriority(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { NotificationCompat.PRIORITY_HIGH } else { Notification.PRIORITY_HIGH })

            // The post-increment passes the current id and leaves the next one ready for the
            // following call.
            notificationManager.notify(
                notificationId++,
                notification.build()
            )


        }
    }
}
