package com.fensaren.module_crm.address

import android.app.Activity
import android.app.Application
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.fensaren.data.crm.model.CustomerDeliveryAddress
import com.fensaren.data.crm.model.CustomerLocation
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.module_crm.CRMViewModel
import com.fensaren.module_crm.CrmGraph
import com.fensaren.module_home.HomeGraph
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendStandIn

/**
 * Editing a customer's delivery address: the address page opens with the address it is given,
 * refuses a phone number that is too short, hands the edited address back when confirmed, and the
 * customer dialog's update sends it to the server and shows the customer as the server then holds
 * it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class AddressEditTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendStandIn

    @Before
    fun start() {
        Utils.init(app)
        backend = BackendStandIn.shared()
        backend.reset()
        backend.addShop("shop-1", "Shop", "supplier-1", "ID", true)
        HomeGraph.signIn(app, backend, ShopModelItem(shopId = "shop-1"), "Waiter")
        // What the server holds: customer u-1 with two addresses, a-1 and a-2.
        val ana = backend.crm.addCustomer("shop-1", "0811000000", "Ana")
        backend.crm.addDeliveryAddress(ana, mapOf("contact_name" to "Ana", "contact_number" to "0811000000",
            "location" to mapOf("detail" to "Jl. Mawar 1")))
        backend.crm.addDeliveryAddress(ana, mapOf("contact_name" to "Ana at work", "contact_number" to "0822000000",
            "location" to mapOf("detail" to "Jl. Kenanga 9")))
    }

    @Test
    fun anEditedAddressIsCheckedSentAndShown() {
        val first = CustomerDeliveryAddress(id = "a-1", contact_name = "Ana", contact_number = "0811000000",
            location = CustomerLocation(detail = "Jl. Mawar 1"))
        // The address page as the customer dialog opens it: the contract's intent carries the
        // address, and the page's form reads it back from there (AddNewAddressActivity.loadDeliveryAddress).
        val intent = AddNewAddressContract().createIntent(app, first)
        val page = Robolectric.buildActivity(ComponentActivity::class.java, intent).setup().get()
        val form = CrmGraph.viewModel(app, AddNewAddressViewModel::class.java)
        form.initFromAddress(page.intent.getSerializableExtra("delivery_address", CustomerDeliveryAddress::class.java))
        assertEquals("a-1", form.addressId)
        assertEquals("0811000000", form.contactNumber)
        assertEquals("Jl. Mawar 1", form.detail)

        // A number under seven digits: the page stays open and hands nothing back.
        form.setContactNumber("08123")
        form.confirm(page)
        CrmGraph.awaitOnMain("the refusal") { Unit }
        assertFalse(page.isFinishing)

        form.setContactNumber("0899123456")
        form.setDetail("Jl. Melati 2")
        form.confirm(page)
        CrmGraph.awaitOnMain("the page to close") { page.takeIf { it.isFinishing } }
        val result = shadowOf(page)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        val edited = AddNewAddressContract().parseResult(result.resultCode, result.resultIntent)!!
        assertEquals("a-1", edited.id)
        assertTrue(edited.delete != true)

        // The customer dialog sends what the page handed back as an update of customer u-1.
        val crm = CrmGraph.viewModel(app, CRMViewModel::class.java)
        var customer: CustomerModel? = null
        crm.updateDeliveryAddress("u-1", edited) { customer = it }
        val shown = CrmGraph.awaitOnMain("the updated customer") { customer?.delivery_address }
        assertEquals(listOf("0899123456", "0822000000"), shown.map { it.contact_number })
        assertEquals("Jl. Melati 2", shown.first().location?.detail)
    }
}
