package com.fensaren.module_table.view_model

import android.app.Application
import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.fensaren.calrilio.DaggerCalriLioComponent
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.module_common.utils.ShopUtil
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl
import dagger.hilt.android.internal.modules.ApplicationContextModule
import java.time.Duration
import javax.inject.Provider
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendStandIn

/**
 * Moving an order to another table: the server moves it when the target table is free and the
 * table page hears "event_success"; a move onto a table in use is refused and the page hears
 * "event_fail", with the order left where it was.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class MoveTableTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendStandIn

    @Before
    fun start() {
        Utils.init(app)
        backend = BackendStandIn.shared()
        backend.reset()
        // Three tables, an unpaid order at t1 and at t3.
        backend.addShop("shop-1", "Corner Bistro", "supplier-1", "US", true)
        for ((id, num) in listOf("t1" to "A1", "t2" to "A2", "t3" to "A3")) backend.tables.addTable("shop-1", id, num, "g1")
        backend.orders.putOrder("shop-1", mapOf("order_id" to "order-1", "status" to "UNPAID", "table_id" to "t1"))
        backend.orders.putOrder("shop-1", mapOf("order_id" to "order-3", "status" to "UNPAID", "table_id" to "t3"))
        ShopUtil.shopModelItem = ShopModelItem(shopId = "shop-1")
    }

    /** The orders at t1, t2 and t3, as the server holds them. */
    private fun tablesOrders() = listOf("t1", "t2", "t3").map { backend.tables.ordersAt("shop-1", it) }

    /** The view model as the program makes it: from the hand-written graph's Hilt map. */
    private fun tableViewModel(): TableViewModel {
        val component = DaggerCalriLioComponent.builder()
            .apply { applicationModule = ApplicationContextModule(app) }
            .build2() as DaggerCalriLioComponent.CalriLioComponentImpl
        val retained = DaggerCalriLioComponent.ActivityRetainedCImpl(component, null)
        val graph = DaggerCalriLioComponent.ViewModelCImpl(component, retained, SavedStateHandle(), RetainedLifecycleImpl())
        return (graph.getHiltViewModelMap()[TableViewModel::class.java] as Provider<*>).get() as TableViewModel
    }

    private fun <T : Any> awaitOnMain(what: String, probe: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            probe()?.let { return it }
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(5)
        }
    }

    @Test
    fun anOrderMovesOnlyToAFreeTable() {
        val vm = tableViewModel()

        vm.moveTable("t2", "order-1", "t1")
        assertEquals("event_success", awaitOnMain("the move") { vm.eventFlow.value }.event)
        assertEquals(listOf(emptyList(), listOf("order-1"), listOf("order-3")), tablesOrders())
        assertEquals("shop-1", backend.received().first().param("shop_id"))

        vm.eventFlow.value = null
        vm.moveTable("t3", "order-1", "t2")
        assertEquals("event_fail", awaitOnMain("the refused move") { vm.eventFlow.value }.event)
        assertEquals(listOf(emptyList(), listOf("order-1"), listOf("order-3")), tablesOrders())
    }
}
