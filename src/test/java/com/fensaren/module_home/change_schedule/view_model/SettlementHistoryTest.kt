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
import stubs.backend.BackendStandIn.Reply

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
    /** What the server holds: each shop's settled transactions (record id to amount), in order. */
    private val settled = mutableMapOf<String, List<Pair<String, Long>>>()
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
        backend.openRoute("POST", "calrilio/order/b/v1/checkout_record/settled_transaction/list") { call ->
            val all = settled[call.param("shop_id")]
            if (all == null) {
                Reply.error(28010, "shop not found")
            } else {
                val size = call.param("page_size")!!.toDouble().toInt()
                val page = call.param("page_num")!!.toDouble().toInt()
                val items = all.drop((page - 1) * size).take(size)
                    .map { (id, amount) -> mapOf("checkout_record_id" to id, "amount" to amount, "is_settled" to true) }
                Reply.ok(mapOf("items" to items, "all_transaction_count" to all.size))
            }
        }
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
        settled["shop-1"] = (1..25).map { "r-$it" to it * 100L }
        settled["shop-2"] = listOf("other" to 900L)
        viewModel = HomeGraph.viewModel(app, SettlementHistoryViewModel::class.java)

        viewModel.initPage()
        assertEquals((1..25).map { "r-$it" }, shownRecords())
        assertTrue(viewModel.headers.contains(app.getString(R.string.order_status)))
    }

    @Test
    fun aWyndMeShopHasNoOrderStatusColumn_andAServerErrorEndsTheLoad() {
        backend.checkout.putPaymentSetting("shop-1", mapOf("pay_channel_list" to listOf(payChannel("cash"), payChannel("wyndme"))))
        // The server knows no settled transactions of this shop: it answers with an error.
        viewModel = HomeGraph.viewModel(app, SettlementHistoryViewModel::class.java)

        viewModel.initPage()
        assertEquals(null, shownRecords())
        assertFalse(viewModel.headers.contains(app.getString(R.string.order_status)))
        assertEquals(7, viewModel.headers.size)
    }
}
