package com.fensaren.module_crm

import android.app.Application
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import androidx.test.core.app.ApplicationProvider
import app.customer.state.CustomerFormState
import app.customer.state.CustomerListState
import app.settings.ShopSettingsState
import com.blankj.utilcode.util.Utils
import com.fensaren.data.crm.model.CustomerDeliveryAddress
import com.fensaren.data.crm.model.CustomerLocation
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.model.CustomerTagModel
import com.fensaren.data.crm.model.getDefaultDeliveryAddress
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.user.model.User
import com.fensaren.module_crm.caller_id.view_model.CallerIDViewModel
import com.fensaren.module_home.HomeGraph
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendStandIn

/**
 * A customer added as the add-customer dialog saves it is the server's: the customer list's search
 * finds it, and the caller-ID lookup of its phone gives it, each with its tag and address.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class AddedCustomerFoundTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    @Test
    fun anAddedCustomerIsListedAndKnownByPhone() {
        Utils.init(app)
        val backend = BackendStandIn.shared()
        backend.reset()
        backend.addShop("shop-1", "Shop", "supplier-1", "ID", true)
        HomeGraph.signIn(app, backend, ShopModelItem(shopId = "shop-1"), "Waiter")
        val vip = backend.crm.addTag("shop-1", "VIP", "#FFDE4E")
        backend.crm.addCustomer("shop-1", "0811000001", "Ana Putri")
        ShopSettingsState.userFlow.value = User(userId = "staff-1", supplierId = "supplier-1")

        val crm = CrmGraph.viewModel(app, CRMViewModel::class.java)
        var added: CustomerModel? = null
        crm.addCustomer(CustomerFormState().apply {
            name.value = "Dewi"
            phone.value = "0812345678"
            tags.add(CustomerTagModel(id = vip, name = "VIP", color = "#FFDE4E"))
            deliveryAddress.value = CustomerDeliveryAddress(contact_name = "Dewi", contact_number = "0812345678",
                location = CustomerLocation(detail = "Jl. Mawar 1"))
        }, isAddCustomer = true) { added = it }
        CrmGraph.awaitOnMain("the new customer") { added }

        // The customer list, searched for "dewi".
        crm.getCustomerList(CustomerListState().apply { searchKeyword.value = "dewi" })
        val pages = CrmGraph.awaitOnMain("the list") { crm.getCustomerPagingFlow() }
        val list = object : PagingDataPresenter<CustomerModel>() {
            override suspend fun presentPagingDataEvent(event: PagingDataEvent<CustomerModel>) {}
        }
        val listing = CoroutineScope(Dispatchers.Main).launch { pages.collectLatest { list.collectFrom(it) } }
        val found = CrmGraph.awaitOnMain("the search") { list.snapshot().items.takeIf { it.isNotEmpty() } }
        listing.cancel()

        // The caller-ID lookup of the same phone.
        val callerId = CrmGraph.viewModel(app, CallerIDViewModel::class.java)
        callerId.showCustomerDetail("0812345678")
        val known = CrmGraph.awaitOnMain("the caller's customer") { callerId.customerModel.value }

        for (customer in listOf(found.single(), known)) {
            assertEquals(added!!.user_id, customer.user_id)
            assertEquals(listOf("VIP"), customer.tags?.map { it.name })
            assertEquals("Jl. Mawar 1", customer.getDefaultDeliveryAddress()?.location?.detail)
        }
    }
}
