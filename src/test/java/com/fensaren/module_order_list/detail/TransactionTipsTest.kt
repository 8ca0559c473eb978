package com.fensaren.module_order_list.detail

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.settings.ShopSettingsState
import com.blankj.utilcode.util.Utils
import com.fensaren.data.order.model.detail_v2.BillTransactionModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.user.model.User
import com.fensaren.module_checkout.CheckoutGraph
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendStandIn

/**
 * Tips entered on paid transactions from the order history (the tips dialog's Done): each goes to
 * the server for its transaction and the shop, the lists are told to reload, and a transaction
 * without an id is refused by the server and reported as a failure.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class TransactionTipsTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendStandIn

    @Before
    fun start() {
        Utils.init(app)
        backend = BackendStandIn.shared()
        backend.reset()
        ShopUtil.shopModelItem = ShopModelItem(shopId = "shop-1")
        ShopSettingsState.userFlow.value = User(userId = "staff-1", shopId = "shop-1", supplierId = "supplier-1")
    }

    private fun transaction(id: String?) = BillTransactionModel(
        allow_edit = true, amount = 2500, third_party_tips_amount = null, currency = "USD", pay_channel = "pax_store",
        pay_sub_channel = null, status = "settled", trans_id = id, associated_trans_id = null, third_party_trans_id = null,
        third_party_trans_id2 = null, allow_refund = true, tips_details = null, payment_no = null,
        third_party_pay_channel = null, only_refund_by_all = null, allow_custom_refund_tips_amount = null,
        commission_fee_name = null, commission_fee_amount = null, is_shift_end = null, auth_code = null,
        is_already_refunded = null,
    )

    @Test
    fun tipsGoToTheirTransactionsAndARefusalIsReported() {
        val model = CheckoutGraph(app).viewModel(OrderOperationViewModel::class.java)
        val results = mutableListOf<EventModel?>()
        val reloads = mutableListOf<EventModel?>()
        CoroutineScope(Dispatchers.Main).launch { model.eventFlow.collect { results.add(it) } }
        CoroutineScope(Dispatchers.Main).launch { model.finishPageEvents.collect { reloads.add(it) } }
        // The collectors start on the main looper: let them subscribe before anything is emitted
        // (the flows keep no replay, so an event sent earlier would be lost).
        shadowOf(Looper.getMainLooper()).idle()

        model.submitTipsWithTransaction(300, transaction("t-1"))
        CheckoutGraph.awaitOnMain("first tips") { results.takeIf { it.size == 1 } }
        model.submitTipsWithTransaction(450, transaction("t-2"))
        CheckoutGraph.awaitOnMain("second tips") { results.takeIf { it.size == 2 } }
        model.submitTipsWithTransaction(100, transaction(null))
        CheckoutGraph.awaitOnMain("refusal") { results.takeIf { it.size == 3 } }

        assertEquals(listOf("event_success", "event_success", "event_fail"), results.map { it?.event })
        assertEquals(2, reloads.size)
        assertEquals(
            listOf(mapOf("bill_transaction_id" to "t-1", "amount" to 300L, "shop_id" to "shop-1"),
                mapOf("bill_transaction_id" to "t-2", "amount" to 450L, "shop_id" to "shop-1")),
            backend.checkout.tipsEntered(),
        )
        assertEquals(false, model.showProgress.value)
    }
}
