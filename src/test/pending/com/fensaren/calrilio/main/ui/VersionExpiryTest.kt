package com.fensaren.calrilio.main.ui

import android.os.Looper
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.module_login.ui.LoginActivity
import config.ConfigStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import org.junit.After
import org.robolectric.shadows.ShadowChoreographer

/**
 * The shop's subscription check on the main screen: with one of the shop's versions expired on the
 * server, the main screen shows the expired dialog (ExpiredTipDialog, from MainViewModel.versionState)
 * and back press does not close it, so logging out is the only way on.
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VersionExpiryTest : StartTestBase() {

    /**
     * The shop's configuration that the main screen restores its session from (its runtime
     * check asks for the operate and payment settings, the shop's currency and its order setting).
     */
    private fun putShopConfiguration() {
        backend.putShopSetting(SHOP_ID, "full_setting", mapOf(
            "shop_id" to SHOP_ID,
            "operate_setting" to mapOf("shift_feature_status" to "inactivated"),
            "payment_setting" to mapOf("currency_setting" to mapOf("currency" to "USD")),
        ))
        backend.putShopSetting(SHOP_ID, "shop_setting", mapOf("setting" to mapOf("is_open" to true)))
    }

    /**
     * The main screen keeps drawing (its restore spinner, the customer display's reloads): its
     * frames run only as the test's clock moves, so each wait steps the clock.
     */
    private fun <T : Any> awaitStepping(what: String, probe: () -> T?): T =
        awaitOnMain(what) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            probe()
        }

    /** The main screen, closed after the test so that its collectors and loops stop. */
    private var mainController: ActivityController<MainActivity>? = null

    @After
    fun runFramesAgain() {
        mainController?.let { it.pause().stop().destroy() }
        ShadowChoreographer.setPaused(false)
        // Compose's main-thread dispatcher (one for the whole JVM) asks for the next frame once and
        // asks again only after that frame has run; Robolectric drops the frames still waiting when
        // a test ends. The frame the paused clock held back is run here, or no screen of a later
        // test in this JVM would draw again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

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

        putShopConfiguration()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.viewModel.userName.value = ACCOUNT
        login.viewModel.password.value = PASSWORD
        login.viewModel.performAccountLogin()
        val toMain = awaitStartedActivity("the main screen")
        assertEquals(MainActivity::class.java.name, toMain.component?.className)
        ShadowChoreographer.setPaused(true)
        val main = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().also { mainController = it }.get()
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
