package com.fensaren.module_home.cash_box

import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import api.PayDeviceApi
import app.cashdrawer.api.CashDrawerApi
import app.shop.net.ShopSettingApi
import com.fensaren.data.cash_box.model.PayInOutOptionList
import com.fensaren.data.cash_box.repository.CashBoxRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.AppDatabase
import com.fensaren.module_common.utils.ShopUtil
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
import printer.api.PrinterApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubs.backend.BackendStandIn
import stubs.backend.BackendStandIn.Reply

/**
 * The cash box's pay in and pay out with a reason (CashBoxFragment's job): an operation is sent
 * with the shop, the amount, pay_in or pay_out and the chosen reason (its enum, else its name),
 * and the server keeps it; while the shop has no open shift the server answers 28008 and the page
 * shows the "shift has not started" dialog instead of a failure toast. A recorded operation
 * opens the cash drawer, except the very first time.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, sdk = [35])
class CashBoxViewModelTest {
    /** What the server holds: the shops with an open shift and the operations recorded. */
    private val openShifts = mutableSetOf("shop-1")
    private val operations = mutableListOf<List<String?>>()
    private lateinit var backend: BackendStandIn
    private lateinit var db: AppDatabase
    private lateinit var viewModel: CashBoxViewModel

    @Before
    fun start() {
        backend = BackendStandIn.shared()
        backend.reset()
        backend.openRoute("POST", "calrilio/merchant_operation/v1/cash_drawer/operate") { call ->
            if (call.param("shop_id") !in openShifts) {
                Reply.error(28008, "shift is not open")
            } else {
                operations.add(listOf(call.param("operation_type"), call.param("amount"), call.param("notes")))
                Reply.ok(null)
            }
        }
        backend.openRoute("POST", "calrilio/printer/v1/cloud_printer/open_box") { Reply.ok(null) }
        val retrofit = Retrofit.Builder()
            .baseUrl(backend.baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java)
            .allowMainThreadQueries()
            .build()
        val shopRepository = ShopRepository(
            ApplicationProvider.getApplicationContext(),
            retrofit.create(ShopSettingApi::class.java),
            retrofit.create(PayDeviceApi::class.java),
        )
        viewModel = CashBoxViewModel(
            shopRepository,
            CashBoxRepository(retrofit.create(CashDrawerApi::class.java)),
            PrinterRepository(db.printerDao(), retrofit.create(PrinterApi::class.java), db.printWorkListDao()),
        )
        // The history list's query exists once the page has asked for it.
        ShopUtil.shopModelItem = ShopModelItem(shopId = "shop-1", supplierId = "supplier-1")
        viewModel.getCashOperationList()
        idle { true }
    }

    @After
    fun close() {
        viewModel.viewModelScope.cancel()
        ShopUtil.shopModelItem = null
        db.close()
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

    @Test
    fun payInAndOutWithReason_thenPayOutWithoutOpenShift() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        viewModel.submitCashOperation(PayInOutOptionList(name = "Float", enum = "routine_deposit"), "pay_in", 5000L, context)
        idle { operations.size == 1 }
        viewModel.submitCashOperation(PayInOutOptionList(name = "Supplier delivery", enum = ""), "pay_out", 1250L, context)
        idle { operations.size == 2 }
        assertEquals(
            listOf(listOf("pay_in", "5000", "routine_deposit"), listOf("pay_out", "1250", "Supplier delivery")),
            operations
        )
        assertFalse(viewModel.isShiftNotOpen())
        // Each recorded operation opens the drawer, but the very first open only clears the
        // first-open flag: the second one reaches the drawer behind the shop's printers.
        idle { openBoxCalls() == 1 }
        assertEquals(1, openBoxCalls())

        // The shift is closed on the server: the next operation is refused and asks for a shift.
        openShifts.clear()
        viewModel.submitCashOperation(PayInOutOptionList(name = "Float", enum = "routine_deposit"), "pay_in", 700L, context)
        idle { viewModel.isShiftNotOpen() }
        assertTrue(viewModel.isShiftNotOpen())
        assertEquals(2, operations.size)
    }
}
