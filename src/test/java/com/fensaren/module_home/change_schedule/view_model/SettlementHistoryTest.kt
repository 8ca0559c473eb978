package com.fensaren.module_home.change_schedule.view_model

import android.app.Application
import androidx.lifecycle.viewModelScope
import androidx.paging.LoadState
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.fensaren.data.change_schedule.model.UnSettledTransactionModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.HomeGraph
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
import org.robolectric.annotation.Config
import stubs.backend.BackendStandIn

/**
 * The settlement history (SettlementHistoryActivity's job): the shop's settled card transactions
 * from the server (not another shop's), with an order status column unless the shop pays through WyndMe;
 * a server error ends the load in error.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class SettlementHistoryTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendStandIn
    private lateinit var viewModel: SettlementHistoryViewModel

    private class Presenter : PagingDataPresenter<UnSettledTransactionModel>(Dispatchers.Main) {
        override suspend fun presentPagingDataEvent(event: PagingDataEvent<UnSettledTransactionModel>) {}
    }

    @Before
    fun start() {
        Utils.init(app)
        backend = BackendStandIn.shared()
        backend.reset()
        ShopUtil.paymentConfiguration = null
        ShopUtil.shopModelItem = ShopModelItem(shopId = "shop-1", supplierId = "supplier-1")
    }

    /** [amounts] paid on a card terminal of [shop], then settled; their checkout record ids. */
    private fun settled(shop: String, amounts: List<Long>): List<String> {
        val ids = amounts.map { backend.shifts.addCardTransaction(shop, mapOf("device_id" to "d-1", "amount" to it)) }
        backend.shifts.settle(shop, listOf("d-1"))
        return ids
    }

    @After
    fun close() {
        if (::viewModel.isInitialized) viewModel.viewModelScope.cancel()
        ShopUtil.paymentConfiguration = null
        ShopUtil.shopModelItem = null
    }

    private fun payChannel(enum: String) = mapOf("id" to "ch-$enum", "enum" to enum, "name" to enum, "is_open" to true)

    /** The records the settlement list shows once its first page has come (null when its load failed). */
    private fun shownRecords(): List<String?>? {
        HomeGraph.awaitOnMain("the settlement list") { viewModel.pagingFlow }
        val presenter = Presenter()
        val flow = viewModel.pagingFlow!!
        val job = viewModel.viewModelScope.launch { flow.collectLatest { presenter.collectFrom(it) } }
        // Done when the first load failed, or when its page (the first 60 records) has come.
        val states = HomeGraph.awaitOnMain("the first page") {
            presenter.loadStateFlow.value?.takeIf {
                it.refresh is LoadState.Error || (it.refresh is LoadState.NotLoading && presenter.size > 0)
            }
        }
        job.cancel()
        return if (states.refresh is LoadState.Error) null else presenter.snapshot().items.map { it.checkout_record_id }
    }

    @Test
    fun theShopsSettledTransactions_withTheOrderStatusColumn() {
        backend.checkout.putPaymentSetting("shop-1", mapOf("pay_channel_list" to listOf(payChannel("cash"))))
        backend.addShop("shop-1", "Corner Bistro", "supplier-1", "US", true)
        backend.addShop("shop-2", "Harbour Cafe", "supplier-1", "US", true)
        val records = settled("shop-1", (1..25).map { it * 100L })
        settled("shop-2", listOf(900L))
        // A transaction not settled yet is not in the history.
        backend.shifts.addCardTransaction("shop-1", mapOf("device_id" to "d-1", "amount" to 300L))
        viewModel = HomeGraph.viewModel(app, SettlementHistoryViewModel::class.java)

        viewModel.initPage()
        assertEquals(records, shownRecords())
        assertTrue(viewModel.headers.contains(app.getString(R.string.order_status)))
    }

    @Test
    fun aWyndMeShopHasNoOrderStatusColumn_andAServerErrorEndsTheLoad() {
        backend.checkout.putPaymentSetting("shop-1", mapOf("pay_channel_list" to listOf(payChannel("cash"), payChannel("wyndme"))))
        // The server doesn't hold this shop: it answers with an error.
        viewModel = HomeGraph.viewModel(app, SettlementHistoryViewModel::class.java)

        viewModel.initPage()
        assertEquals(null, shownRecords())
        assertFalse(viewModel.headers.contains(app.getString(R.string.order_status)))
        assertEquals(7, viewModel.headers.size)
    }
}
