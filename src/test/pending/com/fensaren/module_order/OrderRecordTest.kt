package com.fensaren.module_order

import app.order.navigation.OrderNavigator
import app.refresh.EventFlowHolder as RefreshEvents
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode

/**
 * The order records: the menu's entry opens them through their route; they come up with one page
 * per order list (in-store unpaid and completed, online, third-party), the first selected; the
 * "jump to in-store orders" event selects the completed in-store orders.
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OrderRecordTest : StartTestBase() {

    private fun openRecords(): OrderRecordActivity {
        OrderNavigator.navigateToOrderRecord()
        val next = awaitStartedActivity("the order records")
        assertEquals(OrderRecordActivity::class.java.name, next.component?.className)
        return Robolectric.buildActivity(OrderRecordActivity::class.java, next).setup().get()
    }

    @Test
    fun theRouteOpensTheRecordsWithAPagePerOrderList() {
        val records = openRecords()

        assertEquals(
            listOf("in_store_unpaid_orders", "in_store_completed_orders", "online_orders", "third_party_orders"),
            records.viewModel.tabKeys(),
        )
        assertEquals(0, records.viewModel.selectedTabIndex().value)
    }

    @Test
    fun jumpingToInStoreOrdersSelectsTheCompletedOnes() {
        val records = openRecords()

        runBlocking { RefreshEvents.eventFlow.emit(EventModel("event_jump_in_store_orders")) }

        awaitOnMain("the completed in-store orders") { records.viewModel.selectedTabIndex().value.takeIf { it == 1 } }
    }
}
