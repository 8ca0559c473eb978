package com.fensaren.calrilio.main.ui

import androidx.fragment.app.Fragment
import com.fensaren.calrilio.R
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.MainScreenTestBase
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.MainChangePageEventModel
import com.fensaren.module_home.cash_box.CashBoxFragment
import event.AppEventHub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The main screen's page changes that the modules ask for on the app's event hub
 * ("main_event_change_page", handled by MainEventHandler): "cash drawer" shows the cash box page
 * in the main screen's container, a web page without an address changes nothing, and "order_record"
 * goes back to the home page.
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainPageChangeTest : MainScreenTestBase() {

    private fun shownPage(main: MainActivity): Fragment? =
        main.supportFragmentManager.fragments.firstOrNull { it.id == R.id.fl_frag && it.isVisible }

    @Test
    fun changePageEventsSwitchTheShownPage() {
        val main = openMainScreen()
        main.onWindowFocusChanged(true)
        awaitReady(main)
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
