package com.fensaren.module_home.change_schedule.detail

import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import androidx.test.core.app.ApplicationProvider
import api.CheckoutService
import api.PayDeviceApi
import app.evlatra.OrderApi
import app.shop.net.ShopSettingApi
import com.fensaren.data.change_schedule.model.ProductCategoryModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_checkout.view_model.OpenOrder
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.utils.ShopUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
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
 * categories of the dishes of the orders paid in the chosen shift, the paid ones first; switching
 * to refunded and refreshing shows that shift's refunded categories. Another shift's sales never show.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, sdk = [35])
class CategoryListViewModelTest {
    private lateinit var backend: BackendStandIn
    private lateinit var viewModel: CategoryListViewModel
    private lateinit var retrofit: Retrofit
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
        retrofit = Retrofit.Builder()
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

    private val prices = mapOf("tea" to 400L, "steak" to 1900L, "cake" to 500L)

    /** Order [id] of the shop, one open bill of [dishes] (dish id to quantity, at [prices]), paid in cash through the checkout call. */
    private fun paidOrder(id: String, vararg dishes: Pair<String, Int>) {
        OpenOrder.put(backend, id, "$id-bill", null, 0, *dishes.map { (dish, quantity) ->
            OpenOrder.dish(dish, quantity, prices.getValue(dish), 0, "spu_id" to dish)
        }.toTypedArray())
        val amount = dishes.sumOf { (dish, quantity) -> prices.getValue(dish) * quantity }
        val paid = runBlocking {
            retrofit.create(CheckoutService::class.java).billCheckout(mapOf("shop_id" to "shop-1", "order_id" to id,
                "bill_id" to "$id-bill", "amount" to amount, "is_last_checkout" to true, "payment_channel" to "cash"))
        }
        assertEquals(0, paid.code)
    }

    @Test
    fun paidThenRefundedCategoriesOfTheShift() {
        // What the server holds: the shop's menu, and orders paid in two shifts of the shop, one refunded.
        backend.putShopSetting("shop-1", "menu", listOf(
            mapOf("category_id" to "c-1", "name" to "Drinks", "dishes_list" to listOf(mapOf("id" to "tea", "name" to "Tea"))),
            mapOf("category_id" to "c-2", "name" to "Mains", "dishes_list" to listOf(mapOf("id" to "steak", "name" to "Steak"))),
            mapOf("category_id" to "c-3", "name" to "Desserts", "dishes_list" to listOf(mapOf("id" to "cake", "name" to "Cake"))),
        ))
        val s1 = backend.shifts.startShift("shop-1", null, 0L).id
        paidOrder("A-1", "tea" to 12, "steak" to 3)
        paidOrder("A-2", "steak" to 2)
        paidOrder("A-3", "steak" to 1)
        val refunded = runBlocking { retrofit.create(OrderApi::class.java).refundOrder(mapOf("shop_id" to "shop-1", "order_id" to "A-3")) }
        assertEquals(0, refunded.code)
        backend.shifts.endShift("shop-1", s1, 0L)
        backend.shifts.startShift("shop-1", null, 0L)
        paidOrder("A-4", "cake" to 3)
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
