package com.fensaren.module_home.change_schedule.detail

import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import androidx.test.core.app.ApplicationProvider
import api.PayDeviceApi
import app.shop.net.ShopSettingApi
import com.fensaren.data.change_schedule.model.ProductCategoryModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.utils.ShopUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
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
 * A shift's sales by category (the shift detail's category list): the list asks the server for the
 * categories sold in the chosen shift, the paid ones first; switching to refunded and refreshing
 * shows that shift's refunded categories. Another shift's sales never show.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, sdk = [35])
class CategoryListViewModelTest {
    private lateinit var backend: BackendStandIn
    private lateinit var viewModel: CategoryListViewModel
    private val scope = CoroutineScope(Dispatchers.Main)

    private class Presenter : PagingDataPresenter<ProductCategoryModel>(Dispatchers.Main) {
        override suspend fun presentPagingDataEvent(event: PagingDataEvent<ProductCategoryModel>) {}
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
        ShopUtil.shopModelItem = ShopModelItem(shopId = "shop-1", supplierId = "supplier-1")
        viewModel = CategoryListViewModel(retrofit.create(ShiftApi::class.java), shopRepository)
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

    @Test
    fun paidThenRefundedCategoriesOfTheShift() {
        // What the server holds: the dishes sold in two shifts of the shop, one refunded.
        val s1 = backend.shifts.startShift("shop-1", null, 0L).id
        backend.shifts.addSale("shop-1", "Drinks", 12, 4800L, "paid")
        backend.shifts.addSale("shop-1", "Mains", 3, 5700L, "paid")
        backend.shifts.addSale("shop-1", "Mains", 2, 3800L, "paid")
        backend.shifts.addSale("shop-1", "Mains", 1, 1900L, "refunded")
        backend.shifts.endShift("shop-1", s1, 0L)
        backend.shifts.startShift("shop-1", null, 0L)
        backend.shifts.addSale("shop-1", "Desserts", 3, 1500L, "paid")
        viewModel.shiftId = s1
        viewModel.initCategoryList()
        waitFor { viewModel.loadState == LoadState.Completed }
        val presenter = Presenter()
        val flow = viewModel.pagingData!!
        val job = scope.launch { flow.collectLatest { data: PagingData<ProductCategoryModel> -> presenter.collectFrom(data) } }
        waitFor { presenter.size == 2 }
        assertEquals(listOf("Drinks" to 4800L, "Mains" to 9500L), presenter.snapshot().items.map { it.category_name to it.sales_amount })

        viewModel.isPaid = false
        viewModel.refresh()
        shadowOf(Looper.getMainLooper()).idle()
        presenter.refresh()
        waitFor { presenter.size == 1 }
        assertEquals(listOf(Triple("Mains", 1, 1900L)), presenter.snapshot().items.map { Triple(it.category_name, it.sales_quantity, it.sales_amount) })
        job.cancel()
    }
}
