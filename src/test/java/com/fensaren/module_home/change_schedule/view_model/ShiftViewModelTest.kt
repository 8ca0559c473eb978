package com.fensaren.module_home.change_schedule.view_model

import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import api.BarTabApi
import api.CheckoutService
import api.PayDeviceApi
import api.UserApi
import app.evlatra.OrderApi
import app.shop.net.ShopSettingApi
import com.blankj.utilcode.util.Utils
import com.fensaren.calrilio.start.latestToastText
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.report.repository.ReportRepository
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.AppDatabase
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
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
 * The shift history lists the shop's settled shifts of the chosen dates, or all of them when both
 * dates are empty. Printing a shift report sends the sections chosen in the print dialog; an
 * offline cloud printer fails the print.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, sdk = [35])
class ShiftViewModelTest {
    /** What the server holds: the running shifts of shop-1 (id to opening cash). */
    private val running = linkedMapOf<String, String?>()
    private var featureStatus = "activated"
    /** What the cloud print was asked for (shift id, report sections) and the code it answers. */
    private val cloudPrints = mutableListOf<Pair<String?, String?>>()
    /** The shifts whose report content (for the local printers) was asked for. */
    private val contentAsked = mutableListOf<String?>()
    private var cloudPrintCode = 0
    /** The settled shifts of shop-1 the server keeps (id to start date). */
    private val history = linkedMapOf("h-1" to "2026-12-01", "h-2" to "2026-12-03", "h-3" to "2026-12-09")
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
        backend.openRoute("POST", "calrilio/merchant_operation/v1/shift/print_content") { call ->
            contentAsked.add(call.param("shift_id"))
            Reply.ok(mapOf("shift_info" to mapOf<String, Any>()))
        }
        backend.openRoute("POST", "calrilio/merchant_operation/v1/shift/print") { call ->
            cloudPrints.add(call.param("shift_id") to call.param("report_types"))
            if (cloudPrintCode == 0) Reply.ok(null) else Reply.error(cloudPrintCode, "printer offline")
        }
        backend.openRoute("POST", "calrilio/merchant_operation/v1/shift/his/query") { call ->
            val from = call.param("start_date")
            val to = call.param("end_date")
            val items = history.filter { (_, day) ->
                call.param("shop_id") == "shop-1" && (from == null || day >= from) && (to == null || day <= to)
            }.map { (id, _) -> mapOf("id" to id, "creator" to "Ana", "is_end" to true) }
            Reply.ok(mapOf("items" to items, "total" to items.size))
        }
        val retrofit = Retrofit.Builder()
            .baseUrl(backend.baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        Utils.init(context as android.app.Application)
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

    /** The text of the last toast shown (a plain one, or the texts of its own view). */
    @Test
    fun startShiftWithOpeningCash_thenASecondStartIsRefused() {
        var started = 0
        viewModel.startShift(15000L) { started++ }
        waitFor { started == 1 }
        assertEquals(1, started)
        assertEquals(mapOf("shift-1" to "15000"), running.toMap())
        assertEquals(listOf("shift-1"), viewModel.shiftList.map { it.id })

        // A shift runs already: the server refuses, the page says so and the callback does not run
        // (the refusal's toast is the last thing the start does).
        val refused = ApplicationProvider.getApplicationContext<android.content.Context>()
            .getString(R.string.shift_a_shift_already_started)
        viewModel.startShift(500L) { started++ }
        waitFor { latestToastText()?.contains(refused) == true }
        assertTrue(latestToastText().orEmpty().contains(refused))
        assertEquals(2, startCalls)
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

    private class Presenter : PagingDataPresenter<ShiftInfoItemModel>(Dispatchers.Main) {
        override suspend fun presentPagingDataEvent(event: PagingDataEvent<ShiftInfoItemModel>) {}
    }

    /** The ids the shift history list shows once its first page has come. */
    private fun historyIds(): List<String> {
        val presenter = Presenter()
        val flow = viewModel.shiftPagingFlow!!
        val job = viewModel.viewModelScope.launch { flow.collectLatest { presenter.collectFrom(it) } }
        waitFor { presenter.loadStateFlow.value?.refresh is androidx.paging.LoadState.NotLoading && presenter.size > 0 }
        job.cancel()
        return presenter.snapshot().items.map { it.id }
    }

    @Test
    fun shiftHistoryShowsTheSettledShiftsOfTheDates_orAllWithoutDates() {
        viewModel.shiftStartDate.value = "2026-12-01"
        viewModel.shiftEndDate.value = "2026-12-05"
        viewModel.queryHistoryShift()
        waitFor { viewModel.shiftPagingFlow != null }
        assertEquals(listOf("h-1", "h-2"), historyIds())

        // Both dates cleared: the whole history of the shop.
        val first = viewModel.shiftPagingFlow
        viewModel.shiftStartDate.value = ""
        viewModel.shiftEndDate.value = ""
        viewModel.queryHistoryShift()
        waitFor { viewModel.shiftPagingFlow !== first }
        assertEquals(listOf("h-1", "h-2", "h-3"), historyIds())
    }

    @Test
    fun printingAShiftReportSendsTheChosenSections_anOfflinePrinterFails() {
        // No printer of the shop is known here, so the report goes to the cloud print only.
        viewModel.printShift(listOf("summary", "tips"), "shift-7")
        waitFor { viewModel.getEventFlow().value == ShiftViewModel.ShiftPrintDispatchState.DISPATCHED }
        assertEquals(ShiftViewModel.ShiftPrintDispatchState.DISPATCHED, viewModel.getEventFlow().value)
        assertEquals(listOf("shift-7" to """["summary","tips"]"""), cloudPrints)
        assertEquals(listOf<String?>("shift-7"), contentAsked)

        // The cloud printer is offline (15006): the print fails.
        cloudPrintCode = 15006
        viewModel.printShift(listOf("refund"), "shift-8")
        waitFor { viewModel.getEventFlow().value == ShiftViewModel.ShiftPrintDispatchState.FAILED }
        assertEquals(ShiftViewModel.ShiftPrintDispatchState.FAILED, viewModel.getEventFlow().value)
        assertEquals("shift-8" to """["refund"]""", cloudPrints.last())
    }
}
