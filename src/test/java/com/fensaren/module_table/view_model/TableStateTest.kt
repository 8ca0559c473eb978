package com.fensaren.module_table.view_model

import android.app.Application
import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.fensaren.calrilio.DaggerCalriLioComponent
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.project_common.net.TokenManager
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
import preference.PreferenceStore
import stubs.backend.BackendStandIn

/**
 * The table page's state: the shop's table groups with their sizes, how many tables are in each
 * state, and how many wait for payment in each group, all as the server reports them; when the
 * groups can't be read the page shows its error state.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class TableStateTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendStandIn

    @Before
    fun start() {
        Utils.init(app)
        backend = BackendStandIn.shared()
        backend.reset()
        backend.addShop("shop-1", "Corner Bistro", "supplier-1", "US", true)
        // Signed in, as the page is: a refused app token cancels every call in flight
        // (TokenManager), the page's own among them.
        PreferenceStore.put(app, "user_token", backend.signIn(backend.addStaffPin("shop-1", "1357", "Waiter", "login")))
        TokenManager.markTokenValid()
        // The hall's three tables and the patio's two, an unpaid order at t2 and at t4.
        backend.tables.addGroup("shop-1", "g1", "Hall")
        backend.tables.addGroup("shop-1", "g2", "Patio")
        for ((table, group) in listOf("t1" to "g1", "t2" to "g1", "t3" to "g1", "t4" to "g2", "t5" to "g2")) {
            backend.tables.addTable("shop-1", table, table.uppercase(), group)
        }
        backend.orders.putOrder("shop-1", mapOf("order_id" to "o2", "status" to "UNPAID", "table_id" to "t2"))
        backend.orders.putOrder("shop-1", mapOf("order_id" to "o4", "status" to "UNPAID", "table_id" to "t4"))
        ShopUtil.shopModelItem = ShopModelItem(shopId = "shop-1")
    }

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
    fun thePageShowsEachGroupAndTheTablesInEachState() {
        val vm = tableViewModel()
        vm.initPage()
        awaitOnMain("the groups") { vm.loadState.value.takeIf { it == LoadState.Completed } }
        awaitOnMain("the counts") { vm.groupCounts["ALL"]?.takeIf { vm.tableStatusCountMap["ALL"] != null } }

        assertEquals(listOf("Hall", "Patio"), vm.tableFilterGroupList.map { it.name })
        assertEquals(5, vm.getTotalTableCount())
        assertEquals(mapOf("empty" to 3, "to_pay" to 2, "ALL" to 5), vm.tableStatusCountMap.toMap())
        assertEquals(mapOf("g1" to 1, "g2" to 1, "ALL" to 2), vm.groupCounts.toMap())
        assertEquals("ALL", vm.selectedGroupId.value)

        // A shop the server doesn't hold: its groups can't be read.
        ShopUtil.shopModelItem = ShopModelItem(shopId = "shop-9")
        val down = tableViewModel()
        down.initPage()
        awaitOnMain("the error state") { down.loadState.value.takeIf { it == LoadState.Error } }
    }
}
