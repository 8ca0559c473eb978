package com.fensaren.calrilio.main.ui

import androidx.fragment.app.Fragment
import com.fensaren.calrilio.R
import com.fensaren.calrilio.main.MainRecoveryState
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.MainChangePageEventModel
import com.fensaren.module_home.cash_box.CashBoxFragment
import com.fensaren.module_login.ui.LoginActivity
import event.AppEventHub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import android.os.Looper
import java.time.Duration
import org.junit.After
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/**
 * The main screen's page changes that the modules ask for on the app's event hub
 * ("main_event_change_page", handled by MainEventHandler): "cash drawer" shows the cash box page
 * in the main screen's container, a web page without an address changes nothing, and "order_record"
 * goes back to the home page.
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainPageChangeTest : StartTestBase() {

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

    private fun shownPage(main: MainActivity): Fragment? =
        main.supportFragmentManager.fragments.firstOrNull { it.id == R.id.fl_frag && it.isVisible }

    @Test
    fun changePageEventsSwitchTheShownPage() {
        putShopConfiguration()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.viewModel.userName.value = ACCOUNT
        login.viewModel.password.value = PASSWORD
        login.viewModel.performAccountLogin()
        val toMain = awaitStartedActivity("the main screen")
        ShadowChoreographer.setPaused(true)
        val main = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().also { mainController = it }.get()
        main.onWindowFocusChanged(true)
        awaitStepping("the main state READY") {
            main.mainViewModel.recoveryState.value.takeIf { it == MainRecoveryState.READY }
        }
        awaitStepping("the hub's collectors") { AppEventHub.eventFlow.subscriptionCount.value.takeIf { it > 0 } }

        AppEventHub.eventFlow.tryEmit(EventModel("main_event_change_page", MainChangePageEventModel("cash drawer")))
        awaitStepping("the cash box page") { shownPage(main) as? CashBoxFragment }
        assertEquals("cash drawer", main.mainViewModel.pageState.value)

        // A web page needs its address: a blank one opens nothing.
        AppEventHub.eventFlow.tryEmit(EventModel("main_event_change_page", MainChangePageEventModel("web_page", " ")))
        AppEventHub.eventFlow.tryEmit(EventModel("main_event_change_page", MainChangePageEventModel("order_record")))
        awaitStepping("the home page again") { main.mainViewModel.pageState.value.takeIf { it == "home" } }
        awaitStepping("the home page shown") { shownPage(main)?.takeIf { it !is CashBoxFragment } }
        assertTrue(main.supportFragmentManager.fragments.none { it.javaClass.simpleName == "WebPageFragment" && it.isVisible })
    }
}
