package com.fensaren.module_home.call_waiter

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.module_home.HomeGraph
import fenvetix.FenveTixState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendStandIn
import stubs.backend.HomeRoutes

/**
 * Call-waiter requests: the badge counts the tables still waiting, a request opens in the call
 * dialog (a repeat call as such), handling one marks it handled by the signed-in waiter and the
 * badge drops; handling a request the server doesn't hold (an item without an id) changes nothing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class CallWaiterTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendStandIn

    @Before
    fun start() {
        Utils.init(app)
        backend = BackendStandIn.shared()
        backend.reset()
        backend.addShop("shop-1", "Corner Bistro", "supplier-1", "US", true)
        HomeGraph.signIn(app, backend, ShopModelItem(shopId = "shop-1", supplierId = "supplier-1"), "Mia")
        FenveTixState.badgeCount.value = 0
        FenveTixState.detailState.value = null
        FenveTixState.loadingState.value = false
    }

    @Test
    fun requestsAreCountedShownAndHandled() {
        val first = HomeRoutes.addCallRecord(backend, "shop-1", "T1", "Water please", 1)
        val again = HomeRoutes.addCallRecord(backend, "shop-1", "T4", "The bill", 3)
        HomeRoutes.addCallRecord(backend, "shop-2", "T9", "Napkins", 1)
        val vm = HomeGraph.viewModel(app, FenveTixViewModel::class.java)

        vm.getFenveTixUnHandledAmount()
        HomeGraph.awaitOnMain("the badge") { FenveTixState.badgeCount.value.takeIf { it == 2 } }

        vm.getFenveTixDetail(again)
        val detail = HomeGraph.awaitOnMain("the request's detail") { FenveTixState.detailState.value }
        assertEquals("T4", detail.tableNum)
        assertFalse(detail.isFirstCall())
        assertTrue(FenveTixState.loadingState.value)

        vm.upDateRecord("")
        vm.upDateRecord(first)
        HomeGraph.awaitOnMain("the handled request") {
            HomeRoutes.callRecord(backend, "shop-1", first)!!["status"].takeIf { it == "handled" }
        }
        assertEquals("Mia", HomeRoutes.callRecord(backend, "shop-1", first)!!["handler_name"])
        assertEquals("unhandled", HomeRoutes.callRecord(backend, "shop-1", again)!!["status"])

        vm.getFenveTixUnHandledAmount()
        HomeGraph.awaitOnMain("the badge after handling") { FenveTixState.badgeCount.value.takeIf { it == 1 } }
    }
}
