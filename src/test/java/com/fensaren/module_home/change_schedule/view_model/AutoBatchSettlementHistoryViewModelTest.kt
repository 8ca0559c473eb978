package com.fensaren.module_home.change_schedule.view_model

import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import api.PayDeviceApi
import app.shop.net.ShopSettingApi
import com.fensaren.data.change_schedule.data_source.ServerSettleRecordPagingSource
import com.fensaren.data.change_schedule.model.TransactionItem
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.AppDatabase
import com.fensaren.export_db.entity.AutoBatchSettlementEntity
import com.fensaren.module_common.utils.ShopUtil
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import shift.api.ShiftApi
import stubs.backend.BackendStandIn

/**
 * The auto batch settlement history (AutoBatchSettlementHistoryActivity's job): the batch
 * settlements recorded on this device for the shop, newest first, a failed one described by its
 * reason; the server's records of the shop page by page, and a server error ends the load.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, sdk = [35])
class AutoBatchSettlementHistoryViewModelTest {
    private lateinit var backend: BackendStandIn
    private lateinit var db: AppDatabase
    private lateinit var api: ShiftApi
    private lateinit var repository: ChangeScheduleRepository
    private lateinit var viewModel: AutoBatchSettlementHistoryViewModel

    @Before
    fun start() {
        backend = BackendStandIn.shared()
        backend.reset()
        backend.addShop("shop-1", "Corner Bistro", "supplier-1", "US", true)
        val retrofit = Retrofit.Builder()
            .baseUrl(backend.baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        api = retrofit.create(ShiftApi::class.java)
        db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java)
            .allowMainThreadQueries()
            .build()
        repository = ChangeScheduleRepository(api, db.autoBatchSettlementDao())
        ShopUtil.shopModelItem = ShopModelItem(shopId = "shop-1", supplierId = "supplier-1")
        val shopRepository = ShopRepository(
            ApplicationProvider.getApplicationContext(),
            retrofit.create(ShopSettingApi::class.java),
            retrofit.create(PayDeviceApi::class.java),
        )
        viewModel = AutoBatchSettlementHistoryViewModel(shopRepository, repository)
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

    private fun record(shop: String, status: Boolean, reason: Int, amount: Long, at: Long) = AutoBatchSettlementEntity(
        company_id = shop, date = "20261217", status = status, amount = amount, sn = "PAX-$at",
        reason_type = reason, is_auto = true, create_at = at, update_at = at,
    )

    @Test
    fun localRecordsNewestFirstAndServerRecordsPaged() {
        runBlocking {
            repository.insertAutoBatchSettlement(record("shop-1", true, 0, 12000L, 1_000L))
            repository.insertAutoBatchSettlement(record("shop-1", false, 2, 0L, 3_000L))
            repository.insertAutoBatchSettlement(record("shop-2", true, 0, 500L, 2_000L))
        }
        viewModel.loadRecords()
        waitFor { viewModel.records.size == 2 }
        assertEquals(listOf(3_000L, 1_000L), viewModel.records.map { it.update_at })
        assertTrue(viewModel.describe(viewModel.records[0]).isNotEmpty())
        assertEquals("", viewModel.describe(viewModel.records[1]))

        // What the server holds: the settle records of the shop's three PAX devices, settled together.
        (1..3).forEach { device ->
            repeat(device) {
                backend.shifts.addCardTransaction("shop-1", mapOf("third_party_platform" to "pax", "third_party_method" to "credit",
                    "amount" to 1000L, "device_id" to "dev-$device", "device_name" to "A920"))
            }
        }
        backend.shifts.settle("shop-1", listOf("dev-1", "dev-2", "dev-3"))
        val page = runBlocking {
            ServerSettleRecordPagingSource(api, mutableMapOf<String, Any>("shop_id" to "shop-1"), 2).load(LoadParams.Refresh(1, 2, false))
        }
        assertEquals(listOf("dev-1", "dev-2"), (page as LoadResult.Page<Int, TransactionItem>).data.map { it.deviceId })
        val missing = runBlocking {
            ServerSettleRecordPagingSource(api, mutableMapOf<String, Any>("shop_id" to "shop-9"), 2).load(LoadParams.Refresh(1, 2, false))
        }
        assertTrue(missing is LoadResult.Error)
    }
}
