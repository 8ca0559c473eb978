package com.fensaren.calrilio.main.ui

import androidx.lifecycle.ViewModelProvider
import app.events.AppWebSocketManager
import app.print2.DataCacheUtil
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.MainScreenTestBase
import com.fensaren.export_db.entity.PublishDataModel
import com.fensaren.module_home.new_ui.NewHomeFragment
import com.fensaren.module_home.new_ui.NewHomeViewModel
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import stubs.backend.HomeRoutes

/**
 * The main screen's real-time connection (its view model connects it to the backend stand-in as
 * it opens) and its collectors: once the main state is READY, a table group put in makes the main
 * screen fetch the table groups from the server again; an online order put in for the shop
 * recounts the home's orders while another shop's order reaches nothing; a top-up rule put in for
 * the shop's company is listed in the top-up dialog (the restore emptied the rules loaded at login).
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainSocketEventsTest : MainScreenTestBase() {

    private fun tableGroupCalls() = backend.received().count { it.path.contains("table/v1/group/list") }

    /** The main screen, READY, its connection listening to the shop's channel. */
    private fun openConnectedMainScreen(): MainActivity {
        val main = openMainScreen()
        main.onWindowFocusChanged(true)
        awaitReady(main)
        awaitStepping("the real-time connection") { backend.realtime.listening(SHOP_ID).takeIf { it.isNotEmpty() } }
        return main
    }

    @Test
    fun tableGroupUpdateRefetchesTables() {
        openConnectedMainScreen()
        // The collectors start once the state is READY; the update is published only when they
        // listen, since the flow keeps nothing for a late collector.
        awaitStepping("the table-group collectors") {
            AppWebSocketManager.tableGroup.subscriptionCount.value.takeIf { it >= 2 }
        }
        val before = tableGroupCalls()

        backend.tables.addGroup(SHOP_ID, "group-1", "Terrace")

        awaitStepping("a table-group request after the update") { tableGroupCalls().takeIf { it > before } }
    }

    @Test
    fun anOnlineOrderRecountsTheHomeAndATopUpRuleIsListed() {
        val main = openConnectedMainScreen()
        val home = awaitStepping("the home page") {
            main.supportFragmentManager.fragments.filterIsInstance<NewHomeFragment>().firstOrNull()
        }.let { ViewModelProvider(it)[NewHomeViewModel::class.java] }
        awaitStepping("the first counts") { home.orderCount.value?.takeIf { it.delivery == 0 } }
        // Every publication the app takes in, as it hands each on to the screens.
        val heard = CopyOnWriteArrayList<String>()
        val listener = CoroutineScope(Dispatchers.Unconfined)
        listener.launch { AppWebSocketManager.instance.globalEvents.collect { heard.add((it.data as PublishDataModel).bizId) } }

        HomeRoutes.addOngoingOrder(backend, "shop-2", "o-elsewhere", "merchant-delivered", "", 700)
        HomeRoutes.addOngoingOrder(backend, SHOP_ID, "o-online", "merchant-delivered", "", 990)
        awaitStepping("the home's count of the online order") { home.orderCount.value?.takeIf { it.delivery == 1 } }
        awaitStepping("the order's publication") { heard.takeIf { "o-online" in it } }
        assertEquals(listOf("o-online"), heard)
        listener.cancel()

        assertEquals(emptyList<String>(), DataCacheUtil.getTopUpRules().map { it.id })
        backend.putSupplierSetting(SUPPLIER_ID, "top_up_rules", listOf(mapOf("id" to "r-50", "amount" to 5_000L, "status" to "enable")))
        awaitStepping("the rule in the top-up dialog") { DataCacheUtil.getTopUpRules().map { it.id }.takeIf { it == listOf("r-50") } }
    }
}
