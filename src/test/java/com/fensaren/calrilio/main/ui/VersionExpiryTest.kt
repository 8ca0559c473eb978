package com.fensaren.calrilio.main.ui

import android.os.Looper
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.MainScreenTestBase
import config.ConfigStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The shop's subscription check on the main screen: with one of the shop's versions expired on the
 * server, the main screen shows the expired dialog (ExpiredTipDialog, from MainViewModel.versionState)
 * and back press does not close it, so logging out is the only way on.
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VersionExpiryTest : MainScreenTestBase() {

    @Test
    fun expiredVersionShowsDialogThatBackDoesNotClose() {
        // The three reminder tiers the server configures; the second one carries the dialog's text.
        backend.putConfig("expiration_reminder", listOf(
            mapOf("left_expiration_days" to 30),
            mapOf("left_expiration_days" to 7, "img" to "", "phone" to "", "text" to "Renew to keep taking orders"),
            mapOf("left_expiration_days" to 1),
        ))
        ConfigStore.init()
        awaitOnMain("the reminder configuration") { ConfigStore.config()["expiration_reminder"] }
        val day = 86_400_000L
        val now = System.currentTimeMillis()
        // The version that expires first decides; "Delivery" ran out yesterday, "Basic" has a year left.
        backend.putShopSetting(SHOP_ID, "shop_versions", listOf(
            mapOf("version_name" to "Basic", "expire_at" to "${now + 365 * day}", "status" to "active"),
            mapOf("version_name" to "Delivery", "expire_at" to "${now - day}", "status" to "expired"),
        ))
        // A new process holds no version of the shop yet.
        ShopUtil.clearSettings()

        val main = openMainScreen()
        main.onWindowFocusChanged(true)

        val state = main.mainViewModel.versionState
        awaitStepping("the expired state") { state.expiredVisible.value.takeIf { it } }
        assertEquals("Delivery", state.versionName.value)
        assertEquals("Renew to keep taking orders", state.text.value)

        val dialog = awaitStepping("the expired dialog") { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        dialog.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialog.isShowing)
        assertTrue(state.secondReminderVisible.value)
    }
}
