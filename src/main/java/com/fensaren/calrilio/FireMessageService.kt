package com.fensaren.calrilio

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.net.toUri
import com.blankj.utilcode.util.StringUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.fensaren.calrilio.main.ui.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import ui.AppLogger

class FireMessageService : FirebaseMessagingService() {
    val job = SupervisorJob() // When one child fails, others are not affected
    val scope = CoroutineScope(Dispatchers.Main + job) // Binds coroutines to the lifecycle of the service
    fun showNotification(message: RemoteMessage) {
        AppLogger.d("notification ==== %s",  message.data)
        val intent = Intent(this, MainActivity::class.java)
        intent.data = message.data["url"]?.toUri()

        // A missing "url" key leaves the intent without data, so MainActivity opens with no link.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) // reuse an existing MainActivity instead of stacking a new one
        // From API 31 a PendingIntent must state its mutability or creation throws; older versions
        // take ONE_SHOT alone.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_ONE_SHOT
        }

        // Data-only messages have no notification part, so the body is null and the channel falls
        // back to "system".
        val data = message.notification
        // Request code 0 for every message; ONE_SHOT lets the tap fire only once.
        val pendingIntent = PendingIntent.getActivity(this, 0,intent, flags)
        val channelId = data?.channelId?:"system"
        val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)


        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notification) // device notification icon (standard: transparency + white)
            .setContentTitle(StringUtils.getString(R.string.app_name)) // title of the notification
            .setContentText(data?.body) // the content/body of the notification
            .setAutoCancel(true) // remove the notification once the user touches it
            .setSound(sound)
            .setContentIntent(pendingIntent) // opens up the MainActivity when tapped

        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // for API level >= 26, need to create a channel instance
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel id that already exists does not change the importance it already
            // has.
            val channel = NotificationChannel(channelId, "system", NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }

        // Fixed id 0, so each message replaces the notification still shown instead of adding
        // another.
        notificationManager.notify(0, notificationBuilder.build())

    }

    fun logToken(token: String?) {
        AppLogger.d("message-token-init === %s",  token)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels coroutines still running so they do not outlive the service.
        scope.cancel()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        showNotification(remoteMessage)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        logToken(token)
    }
}
