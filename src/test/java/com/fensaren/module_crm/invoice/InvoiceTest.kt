package com.fensaren.module_crm.invoice

import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.data.crm.model.InvoiceRequestModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_crm.R
import com.fensaren.module_crm.invoice.ui.EditBuyerTaxpayerSelector
import com.fensaren.data.crm.model.TaxpayerInfoModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import preference.PreferenceStore

/**
 * A Malaysian e-invoice from the invoice screen: the buyer typed in is checked (a TIN too short
 * is refused with its message, nothing is sent), then the invoice goes out for the order with the
 * buyer, and the buyer is added to the customer's saved taxpayers; the same order again is refused
 * with the repeated-invoicing message.
 */
@RunWith(CalriLioTestRunner::class)
class InvoiceTest : StartTestBase() {
    @get:Rule
    val compose = createEmptyComposeRule()

    /** The orders the server has invoiced, and the customers' saved taxpayers by name. */
    private val invoiced get() = backend.crm.invoices(SHOP_ID).map { it["order_id"].asString }
    private val saved get() = listOf("u-1").associateWith { id ->
        backend.crm.customer(id)!!["taxpayer_info_list"].asJsonArray.map { it.asJsonObject["name"].asString }
    }

    @Before
    fun signedIn() {
        val staff = backend.addStaffPin(SHOP_ID, "1357", "Cashier", "login")
        PreferenceStore.put(app, "user_token", backend.signIn(staff))
        ShopUtil.shopModelItem = ShopModelItem(shopId = SHOP_ID, supplierId = SUPPLIER_ID)
        // Customer u-1 with one saved taxpayer.
        backend.crm.put(backend.crm.addCustomer(SHOP_ID, "0123456789", "Ah Seng"), "taxpayer_info_list", listOf(mapOf("name" to "Old Co")))
    }

    private fun openInvoice(orderId: String): InvoiceViewModel {
        val request = InvoiceRequestModel(order_id = orderId, order_type = "dine_in", customer_id = "u-1", isSetupInvoicingInfoConfiguration = true)
        val activity = Robolectric.buildActivity(
            InvoiceActivity::class.java,
            Intent(app, InvoiceActivity::class.java).putExtra("invoice_request", request)
        ).setup().get()
        val vm = ViewModelProvider(activity)[InvoiceViewModel::class.java]
        awaitOnMain("the customer") { vm.customerState.value?.takeIf { vm.loadState.value == LoadState.Completed } }
        return vm
    }

    private fun fillBuyer(vm: InvoiceViewModel, tin: String) = with(vm.form) {
        recipientName.value = "Ah Seng Trading"
        eInvoiceCode.value = tin
        taxNumber.value = "202301012345"
        addressLine2.value = "NA"
        phoneNumber.value = "0123456789"
        companyName.value = "12 Jalan Besar"
        invoiceDate.value = "Kuala Lumpur"
        buyerTitle.value = "Selangor"
    }

    @Test
    fun aCheckedBuyerIsInvoicedOnceAndSaved() {
        val vm = openInvoice("order-1")
        var chosen: TaxpayerInfoModel? = null

        fillBuyer(vm, tin = "C123")
        EditBuyerTaxpayerSelector(vm) { chosen = it }.select()
        assertEquals(null, chosen)
        assertEquals(app.getString(R.string.e_invoice_please_enter_tin_number), vm.form.eInvoiceUuid.value)

        fillBuyer(vm, tin = "C1234567890")
        EditBuyerTaxpayerSelector(vm) { chosen = it }.select()
        val buyer = chosen!!
        var issued = 0
        vm.selectCustomerForInvoice(buyer, shouldUpdate = true, onInvoiceSuccess = { issued++ }, onInvoiceFailure = {})
        awaitOnMain("the invoice and the saved buyer") { saved.getValue("u-1").takeIf { issued == 1 && it.size == 2 } }
        assertEquals(listOf("order-1"), invoiced)
        assertEquals(listOf("Old Co", "Ah Seng Trading"), saved.getValue("u-1"))
        assertTrue(backend.received().any { it.path.endsWith("invoice/b/issue") && it.param("shop_id") == SHOP_ID })

        var failed = 0
        vm.selectCustomerForInvoice(buyer, shouldUpdate = false, onInvoiceSuccess = {}, onInvoiceFailure = { failed++ })
        awaitOnMain("the refusal") { vm.errorMessage.value.takeIf { failed == 1 && it.isNotEmpty() } }
        assertEquals(app.getString(R.string.e_invoice_repeated_invoicing_tips), vm.errorMessage.value)
    }

    /**
     * A buyer typed in and its confirmation closed unconfirmed, then the customer's one saved
     * taxpayer chosen: the confirmation offers no saving to the customer, as that taxpayer is saved.
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun theSavedTaxpayerChosenAfterAnUnconfirmedEditIsNotOfferedForSaving() {
        val vm = openInvoice("order-1")
        compose.onNodeWithText(app.getString(R.string.e_invoice_fil_taxpayer_information)).performClick()
        fillBuyer(vm, tin = "C1234567890")
        compose.onNodeWithText(app.getString(R.string.common_confirm)).performClick()
        compose.waitForIdle()
        // The confirmation's close icon (drawn after its content), then the edit's Cancel.
        val confirmation = isDialog() and hasAnyDescendant(hasText(app.getString(R.string.e_invoice_confirm_information)))
        compose.onAllNodes(hasAnyAncestor(confirmation) and hasClickAction() and !hasText("", substring = true)).onLast().performClick()
        compose.onNodeWithText(app.getString(R.string.common_cancel)).performClick()
        compose.onNodeWithText(app.getString(R.string.e_invoice_select_customer_invoice_information)).performClick()
        compose.waitForIdle()
        compose.onNodeWithText(app.getString(R.string.e_invoice_confirm_information)).assertExists()
        compose.onNodeWithText(app.getString(R.string.e_invoice_save_invoice_info_customer_info)).assertDoesNotExist()

        compose.onNodeWithText(app.getString(R.string.common_confirm)).performClick()
        awaitOnMain("the invoice") { invoiced.takeIf { it.isNotEmpty() } }
        assertEquals(listOf("order-1"), invoiced)
    }
}
