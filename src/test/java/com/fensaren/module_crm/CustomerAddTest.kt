package com.fensaren.module_crm

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.customer.state.CustomerFormState
import app.settings.ShopSettingsState
import com.blankj.utilcode.util.Utils
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.user.model.User
import com.fensaren.module_home.HomeGraph
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendStandIn

/**
 * Adding a customer from the quick form: the form is checked before anything is sent (a missing
 * name puts its message under the form), each customer the server makes comes back to the caller,
 * and a phone the server already holds puts the duplicate-phone message on the form.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class CustomerAddTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendStandIn
    /** What the server holds: the shop's customers by phone. */
    private val customers get() = backend.crm.customers("shop-1").associateBy { it["phone"].asString }

    @Before
    fun start() {
        Utils.init(app)
        backend = BackendStandIn.shared()
        backend.reset()
        backend.addShop("shop-1", "Shop", "supplier-1", "ID", true)
        HomeGraph.signIn(app, backend, ShopModelItem(shopId = "shop-1"), "Waiter")
        ShopSettingsState.userFlow.value = User(userId = "staff-1", supplierId = "supplier-1")
    }

    private fun form(name: String, phone: String) = CustomerFormState().apply {
        this.name.value = name
        this.phone.value = phone
    }

    @Test
    fun addingCustomersChecksTheFormAndKeepsPhonesUnique() {
        val vm = CrmGraph.viewModel(app, CRMViewModel::class.java)

        val unnamed = form("", "0811")
        vm.addCustomer(unnamed, isAddCustomer = true) { }
        assertEquals(app.getString(R.string.customer_input_name_tip), unnamed.email.value)
        assertTrue(backend.received().isEmpty())

        val added = mutableListOf<CustomerModel?>()
        vm.addCustomer(form("Ana", "0811"), isAddCustomer = true) { added.add(it) }
        CrmGraph.awaitOnMain("the first customer") { added.takeIf { it.size == 1 } }
        vm.addCustomer(form("Ben", "0822"), isAddCustomer = true) { added.add(it) }
        CrmGraph.awaitOnMain("the second customer") { added.takeIf { it.size == 2 } }
        assertEquals(listOf("u-1", "u-2"), added.map { it?.user_id })
        assertEquals("shop-1", customers["0822"]!!["shop_id"].asString)
        assertEquals("supplier-1", customers["0822"]!!["company_id"].asString)

        val again = form("Cleo", "0811")
        vm.addCustomer(again, isAddCustomer = true) { added.add(it) }
        CrmGraph.awaitOnMain("the duplicate-phone message") { again.nickname.value.ifEmpty { null } }
        assertEquals(app.getString(R.string.customer_repeat_phone), again.nickname.value)
        assertEquals(2, customers.size)
    }
}
