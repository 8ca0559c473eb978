package com.fensaren.module_crm.invoice

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.fensaren.data.crm.model.InvoiceRequestModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.module_crm.CrmGraph
import com.fensaren.module_crm.R
import com.fensaren.module_home.HomeGraph
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendStandIn

/**
 * An Israeli invoice: a business invoice needs the company id and the phone, a general one the
 * customer's id; the invoice goes to the server under the shop, and a second invoice for the same
 * order is refused with the repeated-invoicing message.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class IsraelInvoiceTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendStandIn
    /** The orders the server has invoiced, by shop. */
    private val invoiced get() = backend.crm.invoices("shop-1").map { it["shop_id"].asString to it["order_id"].asString }

    @Before
    fun start() {
        Utils.init(app)
        backend = BackendStandIn.shared()
        backend.reset()
        backend.addShop("shop-1", "Shop", "supplier-1", "IL", true)
        HomeGraph.signIn(app, backend, ShopModelItem(shopId = "shop-1"), "Cashier")
    }

    @Test
    fun invoicesAreCheckedSentAndNotRepeated() {
        val vm = CrmGraph.viewModel(app, IsraelInvoiceViewModel::class.java)
        vm.beginInvoice(InvoiceRequestModel(order_id = "order-1", checkout_record_id = "rec-1"))
        vm.invoiceType.value = "corporate"
        vm.formState.phone().value = "0501234567"
        assertNull(vm.buildCreateModel())
        assertEquals(app.getString(R.string.e_invoice_this_item_is_required), vm.formState.companyIdError().value)

        vm.formState.companyId().value = "514000000"
        var outcome = ""
        vm.issueInvoice(vm.buildCreateModel()!!, { outcome = "issued" }, { outcome = "refused" })
        CrmGraph.awaitOnMain("the first invoice") { outcome.ifEmpty { null } }
        assertEquals("issued", outcome)

        vm.beginInvoice(InvoiceRequestModel(order_id = "order-2", checkout_record_id = "rec-2"))
        vm.invoiceType.value = "regular"
        vm.formState.individualId().value = "012345678"
        outcome = ""
        vm.issueInvoice(vm.buildCreateModel()!!, { outcome = "issued" }, { outcome = "refused" })
        CrmGraph.awaitOnMain("the second invoice") { outcome.ifEmpty { null } }
        assertEquals(listOf("shop-1" to "order-1", "shop-1" to "order-2"), invoiced)

        outcome = ""
        vm.issueInvoice(vm.buildCreateModel()!!, { outcome = "issued" }, { outcome = "refused" })
        CrmGraph.awaitOnMain("the refusal") { outcome.ifEmpty { null } }
        assertEquals("refused", outcome)
        assertEquals(app.getString(R.string.e_invoice_repeated_invoicing_tips), vm.errorTip.value)
    }
}
