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
import java.time.Clock
import java.time.Instant
import java.time.ZoneOffset
import user.UserRepository

/**
 * Starting a shift with its opening cash (the shift page's job): the cash is sent for the shop,
 * the running shift then shows in the shift list, and a second start while one runs (28002) is
 * refused without calling back; a shift list the server answers with the feature off is empty.
 * The shift history lists the shop's settled shifts of the chosen dates, or all of them when both
 * dates are empty. Printing a shift report sends the sections chosen in the print dialog; an
 * offline cloud printer fails the print. Printing the end-of-day statement of the settlement page
 * asks for the shop's end of day.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, sdk = [35])
class ShiftViewModelTest {
    private lateinit var backend: BackendStandIn
    private lateinit var db: AppDatabase
    private lateinit var viewModel: ShiftViewModel

    @Before
    fun start() {
        backend = BackendStandIn.shared()
        backend.reset()
        backend.addShop("shop-1", "Corner Bistro", "supplier-1", "US", true)
        backend.putShopSetting("shop-1", "operate_setting", mapOf("shift_feature_status" to "activated"))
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
        val running = backend.shifts.shifts("shop-1").filter { it.endTime == null }
        assertEquals(listOf(15000L), running.map { it.startCash })
        assertEquals(running.map { it.id }, viewModel.shiftList.map { it.id })

        // A shift runs already: the server refuses, the page says so and the callback does not run
        // (the refusal's toast is the last thing the start does).
        val refused = ApplicationProvider.getApplicationContext<android.content.Context>()
            .getString(R.string.shift_a_shift_already_started)
        viewModel.startShift(500L) { started++ }
        waitFor { latestToastText()?.contains(refused) == true }
        assertTrue(latestToastText().orEmpty().contains(refused))
        assertEquals(2, backend.received().count { it.path.endsWith("shift/start") })
        assertEquals(1, started)
        assertEquals(1, backend.shifts.shifts("shop-1").count { it.endTime == null })
    }

    @Test
    fun shiftFeatureOff_showsNoShifts() {
        backend.shifts.startShift("shop-1", null, 0L)
        backend.putShopSetting("shop-1", "operate_setting", mapOf("shift_feature_status" to "closed"))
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

    /** A shift started and ended on [day] (yyyy-MM-dd, the shop's UTC day). */
    private fun shiftOn(day: String): String {
        backend.shifts.setClock(Clock.fixed(Instant.parse(day + "T10:00:00Z"), ZoneOffset.UTC))
        val shift = backend.shifts.startShift("shop-1", null, 0L)
        backend.shifts.endShift("shop-1", shift.id, 0L)
        return shift.id
    }

    @Test
    fun shiftHistoryShowsTheSettledShiftsOfTheDates_orAllWithoutDates() {
        val (h1, h2, h3) = listOf("2026-12-01", "2026-12-03", "2026-12-09").map { shiftOn(it) }
        viewModel.shiftStartDate.value = "2026-12-01"
        viewModel.shiftEndDate.value = "2026-12-05"
        viewModel.queryHistoryShift()
        waitFor { viewModel.shiftPagingFlow != null }
        assertEquals(listOf(h1, h2), historyIds())

        // Both dates cleared: the whole history of the shop.
        val first = viewModel.shiftPagingFlow
        viewModel.shiftStartDate.value = ""
        viewModel.shiftEndDate.value = ""
        viewModel.queryHistoryShift()
        waitFor { viewModel.shiftPagingFlow !== first }
        assertEquals(listOf(h1, h2, h3), historyIds())
    }

    @Test
    fun printingAShiftReportSendsTheChosenSections_anOfflinePrinterFails() {
        val shift7 = backend.shifts.startShift("shop-1", null, 0L).id
        backend.shifts.endShift("shop-1", shift7, 0L)
        val shift8 = backend.shifts.startShift("shop-1", null, 0L).id
        backend.putShopSetting("shop-1", "cloud_printers", listOf(mapOf("id" to "cp-1", "is_online" to true)))
        // No local printer of the shop is known here, so the report goes to the cloud print only.
        viewModel.printShift(listOf("summary", "tips"), shift7)
        waitFor { viewModel.getEventFlow().value == ShiftViewModel.ShiftPrintDispatchState.DISPATCHED }
        assertEquals(ShiftViewModel.ShiftPrintDispatchState.DISPATCHED, viewModel.getEventFlow().value)
        val cloudPrints = { backend.shifts.cloudPrints().map { it[1] to it[2] } }
        assertEquals(listOf(shift7 to """["summary","tips"]"""), cloudPrints())
        val contentAsked = backend.received().filter { it.path.endsWith("shift/print_content") }.map { it.param("shift_id") }
        assertEquals(listOf<String?>(shift7), contentAsked)

        // The cloud printer is offline (15006): the print fails.
        backend.putShopSetting("shop-1", "cloud_printers", listOf(mapOf("id" to "cp-1", "is_online" to false)))
        viewModel.printShift(listOf("refund"), shift8)
        waitFor { viewModel.getEventFlow().value == ShiftViewModel.ShiftPrintDispatchState.FAILED }
        assertEquals(ShiftViewModel.ShiftPrintDispatchState.FAILED, viewModel.getEventFlow().value)
        val refused = backend.received().last { it.path.endsWith("shift/print") }
        assertEquals(shift8 to """["refund"]""", refused.param("shift_id") to refused.param("report_types"))
        assertEquals(listOf(shift7), cloudPrints().map { it.first })
    }

    @Test
    fun printingTheEndOfDayStatementAsksForTheShopsEndOfDay() {
        val shift = backend.shifts.startShift("shop-1", null, 0L).id
        backend.shifts.endShift("shop-1", shift, 0L)
        // The settlement page opens with the end of day of the shifts not settled yet.
        viewModel.queryShiftDetail()
        waitFor { viewModel.getSettlementShiftInfoFlow().value != null }
        assertEquals(listOf(shift), viewModel.getSettlementShiftInfoFlow().value?.shift_id_list)

        viewModel.printGalneZa()
        val asked = { backend.received().filter { it.path.endsWith("shift_settlement/detail") }.map { it.param("shop_id") } }
        waitFor { asked().size == 2 }
        assertEquals(listOf<String?>("shop-1", "shop-1"), asked())
    }
}
