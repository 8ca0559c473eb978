package com.fensaren.module_home.cash_box

import android.app.Application
import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.fensaren.data.cash_box.model.PayInOutOptionList
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.HomeGraph
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendStandIn

/**
 * The cash box's pay in and pay out with a reason (CashBoxFragment's job): an operation is sent
 * with the shop, the amount, pay_in or pay_out and the chosen reason (its enum, else its name),
 * and the server keeps it; while the shop has no open shift the server answers 28008 and the page
 * shows the "shift has not started" dialog instead of a failure toast. A recorded operation
 * opens the cash drawer, except the very first time.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class CashBoxViewModelTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendStandIn
    private lateinit var shiftId: String
    private lateinit var viewModel: CashBoxViewModel

    @Before
    fun start() {
        Utils.init(app)
        backend = BackendStandIn.shared()
        backend.reset()
        backend.addShop("shop-1", "Corner Bistro", "supplier-1", "US", true)
        backend.putShopSetting("shop-1", "operate_setting", mapOf("shift_feature_status" to "activated"))
        val staff = HomeGraph.signIn(app, backend, ShopModelItem(shopId = "shop-1", supplierId = "supplier-1"), "Mia")
        // What the server holds: the shop's open shift.
        shiftId = backend.shifts.startShift("shop-1", staff, 0L).id
        viewModel = HomeGraph.viewModel(app, CashBoxViewModel::class.java)
        // The history list's query exists once the page has asked for it.
        viewModel.getCashOperationList()
        idle { true }
    }

    @After
    fun close() {
        viewModel.viewModelScope.cancel()
        ShopUtil.shopModelItem = null
    }

    private fun idle(condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 3000
        while (!condition() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun openBoxCalls() = backend.received().count { it.path.endsWith("cloud_printer/open_box") }

    private fun operations() = backend.shifts.cashOperations("shop-1").map { listOf(it.type, it.amount.toString(), it.notes) }

    @Test
    fun payInAndOutWithReason_thenPayOutWithoutOpenShift() {
        viewModel.submitCashOperation(PayInOutOptionList(name = "Float", enum = "routine_deposit"), "pay_in", 5000L, app)
        idle { operations().size == 1 }
        viewModel.submitCashOperation(PayInOutOptionList(name = "Supplier delivery", enum = ""), "pay_out", 1250L, app)
        idle { operations().size == 2 }
        assertEquals(
            listOf(listOf("pay_in", "5000", "routine_deposit"), listOf("pay_out", "1250", "Supplier delivery")),
            operations()
        )
        assertFalse(viewModel.isShiftNotOpen())
        // Each recorded operation opens the drawer, but the very first open only clears the
        // first-open flag: the second one reaches the drawer behind the shop's printers.
        idle { openBoxCalls() == 1 }
        assertEquals(1, openBoxCalls())

        // The shift is closed on the server: the next operation is refused and asks for a shift.
        backend.shifts.endShift("shop-1", shiftId, 0L)
        viewModel.submitCashOperation(PayInOutOptionList(name = "Float", enum = "routine_deposit"), "pay_in", 700L, app)
        idle { viewModel.isShiftNotOpen() }
        assertTrue(viewModel.isShiftNotOpen())
        assertEquals(2, operations().size)
    }
}
