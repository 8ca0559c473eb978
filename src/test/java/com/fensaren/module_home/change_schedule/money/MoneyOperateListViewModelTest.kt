package com.fensaren.module_home.change_schedule.money

import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import androidx.test.core.app.ApplicationProvider
import api.PayDeviceApi
import app.shop.net.ShopSettingApi
import com.fensaren.data.change_schedule.model.CashDrawerOperateRecodeModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.utils.ShopUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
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
 * A shift's money operations (the shift history's pay in / pay out list): the list asks the server
 * for the shop's operations of the shift, pay ins or pay outs as the tab says, and a refresh after
 * switching the tab shows the other kind; a shop the server does not know ends the load in error.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, sdk = [35])
class MoneyOperateListViewModelTest {
    private lateinit var backend: BackendStandIn
    private lateinit var viewModel: MoneyOperateListViewModel
    private val scope = CoroutineScope(Dispatchers.Main)

    private class Presenter : PagingDataPresenter<CashDrawerOperateRecodeModel>(Dispatchers.Main) {
        override suspend fun presentPagingDataEvent(event: PagingDataEvent<CashDrawerOperateRecodeModel>) {}
    }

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
        val shopRepository = ShopRepository(
            ApplicationProvider.getApplicationContext(),
            retrofit.create(ShopSettingApi::class.java),
            retrofit.create(PayDeviceApi::class.java),
        )
        viewModel = MoneyOperateListViewModel(retrofit.create(ShiftApi::class.java), shopRepository)
    }

    @After
    fun close() {
        scope.cancel()
        viewModel.viewModelScope.cancel()
        ShopUtil.shopModelItem = null
    }

    private fun waitFor(condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 3000
        while (!condition() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun present(): Pair<Presenter, Job> {
        val presenter = Presenter()
        val flow = viewModel.flow!!
        val job = scope.launch { flow.collectLatest { data: PagingData<CashDrawerOperateRecodeModel> -> presenter.collectFrom(data) } }
        return presenter to job
    }

    @Test
    fun payInsThenPayOutsOfTheShift_andUnknownShopFails() {
        // What the server holds: the cash drawer operations of two shifts of the shop.
        val s1 = backend.shifts.startShift("shop-1", null, 0L).id
        backend.shifts.operate("shop-1", null, "pay_in", 5000L, "float")
        backend.shifts.operate("shop-1", null, "pay_in", 700L, "tips")
        backend.shifts.operate("shop-1", null, "pay_out", 1250L, "supplier")
        backend.shifts.endShift("shop-1", s1, 0L)
        backend.shifts.startShift("shop-1", null, 0L)
        backend.shifts.operate("shop-1", null, "pay_in", 9000L, "other shift")
        ShopUtil.shopModelItem = ShopModelItem(shopId = "shop-1", supplierId = "supplier-1")
        viewModel.shiftId = s1
        viewModel.initRecordList()
        waitFor { viewModel.loadState == LoadState.Completed }
        val (presenter, job) = present()
        waitFor { presenter.size == 2 }
        assertEquals(listOf(5000L, 700L), presenter.snapshot().items.map { it.amount })

        viewModel.payin = false
        viewModel.refresh()
        shadowOf(Looper.getMainLooper()).idle()
        presenter.refresh()
        waitFor { presenter.size == 1 }
        assertEquals(listOf("supplier"), presenter.snapshot().items.map { it.notes })
        job.cancel()

        ShopUtil.shopModelItem = ShopModelItem(shopId = "shop-9", supplierId = "supplier-1")
        val firstFlow = viewModel.flow
        viewModel.initRecordList()
        waitFor { viewModel.flow !== firstFlow }
        val (failing, job2) = present()
        waitFor { failing.loadStateFlow.value?.refresh is androidx.paging.LoadState.Error }
        assertTrue(failing.loadStateFlow.value?.refresh is androidx.paging.LoadState.Error)
        job2.cancel()
    }
}
