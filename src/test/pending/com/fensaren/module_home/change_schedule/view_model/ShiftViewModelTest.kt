package com.fensaren.module_home.change_schedule.view_model

import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import api.BarTabApi
import api.CheckoutService
import api.PayDeviceApi
import api.UserApi
import app.evlatra.OrderApi
import app.shop.net.ShopSettingApi
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.report.repository.ReportRepository
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.AppDatabase
import com.fensaren.module_common.utils.ShopUtil
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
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
import reportapi.ReportApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import shift.api.ShiftApi
import stubs.backend.BackendStandIn
import stubs.backend.BackendStandIn.Reply
import user.UserRepository

/**
 * Starting a shift with its opening cash (the shift page's job): the cash is sent for the shop,
 * the running shift then shows in the shift list, and a second start while one runs (28002) is
 * refused without calling back; a shift list the server answers with the feature off is empty.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, sdk = [35])
class ShiftViewModelTest {
    /** What the server holds: the running shifts of shop-1 (id to opening cash). */
    private val running = linkedMapOf<String, String?>()
    private var featureStatus = "activated"
    private var startCalls = 0
    private lateinit var db: AppDatabase
    private lateinit var viewModel: ShiftViewModel

    @Before
    fun start() {
        val backend = BackendStandIn.shared()
        backend.reset()
        backend.openRoute("POST", "calrilio/merchant_operation/v1/shift/start") { call ->
            startCalls++
            if (call.param("shop_id") != "shop-1") {
                Reply.error(1, "unknown shop")
            } else if (running.isNotEmpty()) {
                Reply.error(28002, "a shift is running")
            } else {
                running["shift-${running.size + 1}"] = call.param("start_cash")
                Reply.ok(null)
            }
        }
        backend.openRoute("POST", "calrilio/merchant_operation/v1/shift/on_going/query") { _ ->
            Reply.ok(
                mapOf(
                    "shift_feature_status" to featureStatus,
                    "items" to running.keys.map { mapOf("id" to it, "creator_id" to "user-1") },
                )
            )
        }
        val retrofit = Retrofit.Builder()
            .baseUrl(backend.baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java)
            .allowMainThreadQueries()
            .build()
        ShopUtil.shopModelItem = ShopModelItem(shopId = "shop-1", supplierId = "supplier-1")
        viewModel = ShiftViewModel(
            UserRepository(context, retrofit.create(UserApi::class.java)),
            ShopRepository(context, retrofit.create(ShopSettingApi::class.java), retrofit.create(PayDeviceApi::class.java)),
            ChangeScheduleRepository(retrofit.create(ShiftApi::class.java), db.autoBatchSettlementDao()),
            PrinterRepository(db.printerDao(), retrofit.create(PrinterApi::class.java), db.printWorkListDao()),
            OrderRepository(retrofit.create(OrderApi::class.java), retrofit.create(BarTabApi::class.java)),
            CheckoutRepository(context, retrofit.create(CheckoutService::class.java), retrofit.create(PayDeviceApi::class.java)),
            BarTabRepository(context, retrofit.create(BarTabApi::class.java)),
            ReportRepository(context, retrofit.create(ReportApi::class.java)),
        )
    }

    @After
    fun close() {
        viewModel.viewModelScope.cancel()
        ShopUtil.shopModelItem = null
        db.close()
    }

    private fun waitFor(condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 3000
        while (!condition() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lets the answer that the stand-in has already sent reach the view model. */
    private fun settle() {
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun startShiftWithOpeningCash_thenASecondStartIsRefused() {
        var started = 0
        viewModel.startShift(15000L) { started++ }
        waitFor { viewModel.shiftList.isNotEmpty() }
        assertEquals(1, started)
        assertEquals(mapOf("shift-1" to "15000"), running.toMap())
        assertEquals(listOf("shift-1"), viewModel.shiftList.map { it.id })

        // A shift runs already: the server refuses, the callback does not run.
        viewModel.startShift(500L) { started++ }
        waitFor { startCalls == 2 }
        settle()
        assertEquals(1, started)
        assertEquals(1, running.size)
    }

    @Test
    fun shiftFeatureOff_showsNoShifts() {
        running["shift-9"] = "0"
        featureStatus = "closed"
        viewModel.viewModelScope.launch { viewModel.queryCurrentShift(true) }
        waitFor { viewModel.isShiftDataReady() }
        assertTrue(viewModel.shiftList.isEmpty())
        assertFalse(viewModel.settleEnabled)
    }
}
