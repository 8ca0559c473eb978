package com.fensaren.module_crm

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.fensaren.data.crm.model.CustomerDeliveryAddress
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.shop.model.ShopModelItem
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
 * A customer's delivery addresses: each address added is kept by the server and the customer comes
 * back with the whole list; deleting removes it; deleting an address the server does not hold
 * fails and leaves the caller's customer as it was.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class DeliveryAddressTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendStandIn
    /** What the server holds: customer u-1's addresses by id. */
    private val addresses get() = backend.crm.customer("u-1")!!["delivery_address"].asJsonArray.associateBy { it.asJsonObject["id"].asString }

    @Before
    fun start() {
        Utils.init(app)
        backend = BackendStandIn.shared()
        backend.reset()
        backend.addShop("shop-1", "Shop", "supplier-1", "ID", true)
        HomeGraph.signIn(app, backend, ShopModelItem(shopId = "shop-1"), "Waiter")
        backend.crm.addCustomer("shop-1", "08110000", "Ana")
    }

    @Test
    fun addressesAreAddedAndDeleted() {
        val vm = CrmGraph.viewModel(app, CRMViewModel::class.java)
        var customer: CustomerModel? = null

        vm.addDeliveryAddress("u-1", CustomerDeliveryAddress(contact_name = "Ana", contact_number = "08110000")) { customer = it }
        CrmGraph.awaitOnMain("the first address") { customer?.delivery_address?.takeIf { it.size == 1 } }
        customer = null
        vm.addDeliveryAddress("u-1", CustomerDeliveryAddress(contact_name = "Ana at work", contact_number = "08220000")) { customer = it }
        val both = CrmGraph.awaitOnMain("the second address") { customer?.delivery_address?.takeIf { it.size == 2 } }
        assertEquals(listOf("Ana", "Ana at work"), both.map { it.contact_name })

        customer = null
        vm.deleteDeliveryAddress("u-1", listOf("a-1")) { customer = it }
        val left = CrmGraph.awaitOnMain("the deletion") { customer?.delivery_address?.takeIf { it.size == 1 } }
        assertEquals("a-2", left.single().id)

        // An address the server does not hold: the delete fails and the callback is not called.
        customer = null
        vm.deleteDeliveryAddress("u-1", listOf("a-9")) { customer = it }
        CrmGraph.awaitOnMain("the refused deletion") { backend.received().lastOrNull()?.takeIf { it.path.endsWith("delivery_address/del") } }
        // Lets the failure path finish (it re-reads nothing after a failed delete).
        runCatching { CrmGraph.awaitOnMain("nothing", timeoutMs = 200) { null as Unit? } }
        assertNull(customer)
        assertEquals(setOf("a-2"), addresses.keys)
    }
}
