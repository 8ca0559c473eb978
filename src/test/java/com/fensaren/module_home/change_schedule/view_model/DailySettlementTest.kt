package com.fensaren.module_home.change_schedule.view_model

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import api.BarTabApi
import api.CheckoutService
import api.PayDeviceApi
import api.UserApi
import app.evlatra.OrderApi
import app.shop.net.ShopSettingApi
import com.blankj.utilcode.util.Utils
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
import org.junit.After
import org.junit.Assert.assertEquals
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
 * The daily settlement page of a DeJaVoo shop (DailySettlementActivity observes ShiftViewModel):
 * once the page is created, the shop's DeJaVoo devices are listed with their unsettled
 * transactions (amount and count per device; a device with none shows 0), the chosen devices'
 * total is the sum of their transactions, and settling sends the chosen devices that have
 * transactions to the server; a device with no transactions is not sent.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, sdk = [35])
class DailySettlementTest {
    /** The settle requests the server received (the device ids of each). */
    private val settled = mutableListOf<String?>()
    private lateinit var db: AppDatabase
    private lateinit var viewModel: ShiftViewModel

    private fun transaction(amount: Long) = mapOf(
        "third_party_platform" to "dejavoo", "third_party_method" to "spin",
        "status" to "unsettled", "amount" to amount, "quantity" to 1,
    )

    @Before
    fun start() {
        val backend = BackendStandIn.shared()
        backend.reset()
        backend.openRoute("GET", "calrilio/merchant_operation/v1/payment_setting/{shop_id}") { call ->
            if (call.pathParams["shop_id"] != "shop-1") Reply.error(1, "unknown shop")
            else Reply.ok(mapOf("pay_channel_list" to listOf(
                mapOf("id" to "cash", "enum" to "cash", "is_open" to true),
                mapOf("id" to "dj", "enum" to "dejavoo", "method_enum" to "spin", "is_open" to true),
            )))
        }
        backend.openRoute("GET", "calrilio/merchant_operation/device_manage/v1/pay_device/list") { call ->
            if (call.param("shop_id") != "shop-1" || call.param("platform") != "dejavoo") Reply.ok(mapOf("device_list" to emptyList<Any>()))
            else Reply.ok(mapOf("device_list" to listOf(
                mapOf("device_id" to "d-1", "name" to "Front"),
                mapOf("device_id" to "d-2", "name" to "Bar"),
                mapOf("device_id" to "d-3", "name" to "Patio"),
            )))
        }
        backend.openRoute("POST", "calrilio/order/b/v4/checkout_record/un_settled_transaction/list") { call ->
            if (call.param("shop_id") != "shop-1") Reply.error(1, "unknown shop")
            else Reply.ok(mapOf(
                "device_items" to listOf(
                    mapOf("device_id" to "d-1", "device_name" to "Front", "transactions" to listOf(transaction(1200), transaction(800))),
                    mapOf("device_id" to "d-2", "device_name" to "Bar", "transactions" to listOf(transaction(500))),
                ),
            ))
        }
        backend.openRoute("POST", "calrilio/order/b/v3/checkout_record/transaction_settle/ipos_pays/spin/update") { call ->
            settled.add(call.param("device_id_list"))
            Reply.ok(mapOf("items" to emptyList<Any>()))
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

    /** The page as DailySettlementActivity runs it: the view model observes the page's lifecycle. */
    private fun openPage() {
        val page = object : LifecycleOwner {
            val registry = LifecycleRegistry.createUnsafe(this)
            override val lifecycle: Lifecycle get() = registry
        }
        page.registry.addObserver(viewModel)
        page.registry.currentState = Lifecycle.State.CREATED
    }

    @Test
    fun theDeJaVooDevicesWithTheirTransactions_thenSettlingTheChosenOnes() {
        openPage()
        waitFor { viewModel.payDeviceList.size == 3 && viewModel.payDeviceList.any { it.transactionCount == "2" } }
        val rows = viewModel.payDeviceList.map { Triple(it.device_id, it.transactionAmount, it.transactionCount) }
        assertEquals(listOf(Triple("d-1", 2000L, "2"), Triple("d-2", 500L, "1"), Triple("d-3", 0L, "0")), rows)

        // Front and Patio chosen: the total is Front's; Patio has nothing to settle and is not sent.
        viewModel.payDeviceList[0].isCheck.value = true
        viewModel.payDeviceList[2].isCheck.value = true
        viewModel.recalculateSelectedTotal()
        assertEquals(2000L, viewModel.amount)
        var started = false
        viewModel.checkAmount { started = true }
        waitFor { settled.isNotEmpty() }
        assertTrue(started)
        assertEquals(listOf<String?>("""["d-1"]"""), settled)
    }
}
