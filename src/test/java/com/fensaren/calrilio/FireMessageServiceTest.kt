package com.fensaren.calrilio

import android.app.NotificationManager
import android.content.Context
import com.fensaren.calrilio.main.ui.MainActivity
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * A received push message becomes one notification whose tap opens the main screen with the
 * message's "url" as the intent's data; a data-only message goes to the "system" channel, and a
 * later message replaces the earlier notification (same id).
 */
@RunWith(CalriLioTestRunner::class)
class FireMessageServiceTest : StartTestBase() {

    @Test
    fun messagesBecomeOneNotificationOpeningMainScreen() {
        val service = Robolectric.setupService(FireMessageService::class.java)
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        service.onMessageReceived(RemoteMessage.Builder("device@fcm.test").addData("url", "calrilio://orders/42").build())
        val first = shadowOf(shadowOf(manager).allNotifications.single().contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, first.component?.className)
        assertEquals("calrilio://orders/42", first.data?.toString())

        // No "url": the tap opens the main screen without a link.
        service.onMessageReceived(RemoteMessage.Builder("device@fcm.test").addData("kind", "refresh").build())

        val shown = shadowOf(manager).allNotifications
        assertEquals(1, shown.size)
        assertEquals("system", shown[0].channelId)
        val opened = shadowOf(shown[0].contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opened.component?.className)
        assertNull(opened.data)
    }
}
