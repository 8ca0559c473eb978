package com.fensaren.module_home.change_schedule.shift_detail.view_model

import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import api.BarTabApi
import api.CheckoutService
import api.PayDeviceApi
import api.UserApi
import app.crm.api.CrmApi
import app.evlatra.OrderApi
import app.payment.api.PaymentApi
import app.shop.net.ShopSettingApi
import com.blankj.utilcode.util.Utils
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.report.repository.ReportRepository
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.AppDatabase
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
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
import reportapi.ReportApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import shift.api.ShiftApi
import stubs.backend.BackendStandIn
import user.UserRepository

/**
 * Entering the tips that the settlement page lists as not entered yet (UnEnterTipsListView with
 * TipsInputInShiftDialog on ShiftTipsListViewModel): the list groups the transactions by staff
 * (a staff member with none gets no entry); a row's tips default to the payment it was paid with
 * (its third-party channel, else cash); the amount the tips input hands on lands on that row; saving
 * sends only the edited rows (a third-party channel as third_party_payment with its sub method),
 * closes the overlay and reloads the page's count of tips still to enter.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, sdk = [35])
class ShiftTipsEntryTest {
    private lateinit var backend: BackendStandIn
    /** The server's card transactions of the shift, by checkout record id. */
    private lateinit var rows: List<String>
    private lateinit var db: AppDatabase
    private lateinit var tips: ShiftTipsListViewModel
    private lateinit var bill: BillViewModel
    private lateinit var shift: ShiftViewModel

    private fun row(amount: Long, channels: List<String>, bill: String) = backend.shifts.addCardTransaction("shop-1", mapOf(
        "amount" to amount, "staff_name" to "Ann", "third_party_payment_list" to channels, "bill_no" to bill,
    ))

    /** The tips of each update the server received. */
    private fun updates() = backend.received().filter { it.path.endsWith("enter_tips/update") }
        .map { call -> call.body.asJsonObject.getAsJsonArray("tips").map { it.asJsonObject } }

    @Before
    fun start() {
        backend = BackendStandIn.shared()
        backend.reset()
        backend.addShop("shop-1", "Corner Bistro", "supplier-1", "US", true)
        rows = listOf(row(2000, emptyList(), "B-1"), row(4000, listOf("ghl"), "B-2"), row(1500, emptyList(), "B-3"))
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
        val shopRepository = ShopRepository(context, retrofit.create(ShopSettingApi::class.java), retrofit.create(PayDeviceApi::class.java))
        val changeScheduleRepository = ChangeScheduleRepository(retrofit.create(ShiftApi::class.java), db.autoBatchSettlementDao())
        val printerRepository = PrinterRepository(db.printerDao(), retrofit.create(PrinterApi::class.java), db.printWorkListDao())
        val orderRepository = OrderRepository(retrofit.create(OrderApi::class.java), retrofit.create(BarTabApi::class.java))
        val checkoutRepository = CheckoutRepository(context, retrofit.create(CheckoutService::class.java), retrofit.create(PayDeviceApi::class.java))
        val barTabRepository = BarTabRepository(context, retrofit.create(BarTabApi::class.java))
        tips = ShiftTipsListViewModel(changeScheduleRepository, shopRepository)
        bill = BillViewModel(shopRepository, checkoutRepository, orderRepository, barTabRepository,
            CRMRepository(retrofit.create(CrmApi::class.java)), printerRepository,
            OnlinePayRepository(retrofit.create(PaymentApi::class.java)))
        shift = ShiftViewModel(
            UserRepository(context, retrofit.create(UserApi::class.java)), shopRepository, changeScheduleRepository,
            printerRepository, orderRepository, checkoutRepository, barTabRepository,
            ReportRepository(context, retrofit.create(ReportApi::class.java)),
        )
    }

    @After
    fun close() {
        listOf(tips, bill, shift).forEach { it.viewModelScope.cancel() }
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

    /** A row's tips entry as the list offers it: the tips input opens, the calculator's Done hands on the amount. */
    private fun enter(row: Int, amount: Long, expectedMethod: String) {
        tips.showEnterTipsDialog(false, 0, row, bill)
        waitFor { bill.isTipsMode() }
        assertEquals(expectedMethod, tips.paymentMethodState.value)
        bill.applyTips(amount, "amount", amount.toString())
        waitFor { !bill.isTipsMode() }
    }

    @Test
    fun enteringTipsOnTheShiftsTransactions_savesTheEditedRows() {
        tips.initTipsScreen(1000L, 2000L)
        waitFor { tips.loadState.value == LoadState.Completed && tips.staffEnterTipsList.isNotEmpty() }
        assertEquals(listOf("Ann"), tips.staffEnterTipsList.map { it.staffName })
        assertEquals(rows, tips.staffEnterTipsList[0].enterTipsList.map { it.checkout_record_id })

        enter(row = 1, amount = 500, expectedMethod = "ghl")
        enter(row = 0, amount = 300, expectedMethod = "cash")
        val entered = tips.staffEnterTipsList[0].enterTipsList
        assertEquals(listOf(300L, 500L), entered.take(2).map { it.amount })
        assertFalse(entered[2].is_already_edited)

        shift.setCompelSettleRunning(true)
        tips.saveEnterTips(shift)
        waitFor { updates().isNotEmpty() && !shift.isCompelSettleRunning && shift.pageNumber.value == 1 }
        val sent = updates().single().map {
            listOf(it.get("checkout_record_id").asString, it.get("amount").asLong, it.get("payment_method").asString,
                it.get("sub_payment_method")?.asString)
        }
        assertEquals(listOf(
            listOf(rows[0], 300L, "cash", null),
            listOf(rows[1], 500L, "third_party_payment", "ghl"),
        ), sent)
        assertFalse(shift.isCompelSettleRunning)
        // The third is still to enter: the page's count comes back from the server as 1.
        assertEquals(1, shift.pageNumber.value)
        assertTrue(backend.shifts.transaction("shop-1", rows[1])!!["enter_status"] == true)
        assertEquals(mapOf("amount" to 500L, "payment_method" to "third_party_payment", "sub_payment_method" to "ghl"),
            backend.shifts.transaction("shop-1", rows[1])!!["tips"])
    }
}
