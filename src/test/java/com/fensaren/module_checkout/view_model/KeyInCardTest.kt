package com.fensaren.module_checkout.view_model

import android.app.Activity
import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.common.util.PriceFormatter
import app.settings.ShopSettingsState
import com.blankj.utilcode.util.Utils
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.model.TerminalBrandInfo
import com.fensaren.data.user.model.User
import com.fensaren.module_checkout.CheckoutGraph
import com.fensaren.module_checkout.R
import com.fensaren.module_common.utils.ShopUtil
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendStandIn

/**
 * A card keyed in on the bill's card pad (NumericInputView -> BillViewModel.submitCardPayment):
 * without the shop's Adyen PAX terminal nothing is charged; when the terminal can't take the card
 * the checkout-failed dialog shows why and the bill stays unpaid at the server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class KeyInCardTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendStandIn

    @Before
    fun start() {
        Utils.init(app)
        backend = BackendStandIn.shared()
        backend.reset()
        PriceFormatter.defaultDecimalPlaces = 2
        PriceFormatter.accuracyExponent = 2
        ShopUtil.shopModelItem = ShopModelItem(shopId = "shop-1")
        ShopSettingsState.userFlow.value = User(userId = "staff-1", shopId = "shop-1", supplierId = "supplier-1")
        backend.checkout.putPaymentSetting("shop-1", mapOf("pay_channel_list" to listOf(
            mapOf("id" to "ch-9", "enum" to "ady", "method_enum" to "manual_card", "name" to "Key-in card", "is_open" to true),
        )))
        backend.checkout.putCheckoutOrder("shop-1", "order-3", mapOf(
            "id" to "order-3", "status" to "UNPAID",
            "bill_list" to listOf(mapOf(
                "id" to "bill-3", "status" to "created",
                "fare" to mapOf("package_fee" to 0, "is_sale_price_inclusive_tax" to false),
                "dishes_item_list" to listOf(mapOf(
                    "id" to "d-1", "name" to "d-1", "quantity" to 2, "sub_order_id" to "sub-1",
                    "fare" to mapOf("item_sale_price" to 1000, "item_price_tax" to 100),
                )),
            )),
        ))
    }

    private fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).get()

    /** The text of the last toast shown (a plain one, or the texts of its own view). */
    private fun latestToast(): String? {
        ShadowToast.getTextOfLatestToast()?.let { if (it.isNotEmpty()) return it }
        val view = ShadowToast.getLatestToast()?.view ?: return null
        return textsIn(view).joinToString(" ").ifEmpty { null }
    }

    private fun textsIn(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { textsIn(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun aKeyedInCardIsChargedOnlyThroughTheTerminalAndItsRefusalShows() {
        val graph = CheckoutGraph(app)
        val bill = graph.viewModel(BillViewModel::class.java)
        runBlocking { bill.shopRepository.getPaymentConfiguration("shop-1") }
        bill.loadBill("order-3")
        CheckoutGraph.awaitOnMain("the order's bills") { bill.checkoutDetailState.value }
        bill.selectPayment("US", 0)
        assertEquals("manual_card", bill.selectedPayment.value!!.method_enum)
        bill.selectedPayment.value!!.calculatorOutputModel.value.calculatorValue.value = "2200"

        // No terminal set up: nothing is charged and nothing reaches the server.
        bill.submitCardPayment(activity(), "4111111111111111", "1230", "123", "10001", " ")
        val noTerminal = app.getString(R.string.payment_terminal_no_terminal)
        CheckoutGraph.awaitOnMain("the no-terminal toast") { latestToast()?.takeIf { it == noTerminal } }
        assertFalse(bill.isCheckoutFailedDialogVisible())
        assertEquals(0, backend.checkout.billPayments().size)

        // The shop's Adyen PAX terminal, which doesn't answer (nothing listens on its port).
        val closedPort = ServerSocket(0).use { it.localPort }
        runBlocking {
            bill.shopRepository.savePaymentTerminalConfig(PaymentTerminalConfigModel(
                name = "Counter", ip = "127.0.0.1", port = closedPort.toString(), brandInfo = TerminalBrandInfo.ADY_PAX))
        }
        bill.submitCardPayment(activity(), "4111111111111111", "1230", "123", "10001", " ")
        CheckoutGraph.awaitOnMain("the terminal's refusal") { bill.isCheckoutFailedDialogVisible().takeIf { it } }
        assertTrue(bill.checkoutFailedMessage().isNotEmpty())
        assertFalse(bill.loading.value)
        assertEquals(0, backend.checkout.billPayments().size)
    }
}
