package com.fensaren.module_crm

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.customer.state.CustomerFormState
import app.customer.state.CustomerState
import app.eventflow.CrmEventFlowHolder
import app.settings.ShopSettingsState
import com.blankj.utilcode.util.Utils
import com.fensaren.data.crm.model.CustomerDeliveryAddress
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.model.CustomerTagModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.user.model.User
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_home.HomeGraph
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendStandIn

/**
 * Choosing a customer for an order: a customer made with the full form, on the order screen's
 * customer bar, is sent with every field the form holds and then chosen for the order (handed to
 * the order screen on its channel); a customer picked on another screen goes to that screen's
 * channel; a mistyped e-mail stops the form before anything is sent.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class ChooseCustomerTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendStandIn
    /** What the server holds: the shop's customers, with the fields the form sent. */
    private val created get() = backend.crm.customers("shop-1").map { customer ->
        mapOf(
            "user_id" to customer["user_id"].asString,
            "name" to customer["name"].asString,
            "phone" to customer["phone"].asString,
            "email" to customer["email"].asString,
            "address" to customer["address"].asJsonArray.map { it.asString },
            "tag_ids" to customer["tag_ids"].asJsonArray.map { it.asString },
            "remark" to customer["remark"].asString,
            "member_card" to customer["member_card"].asString,
            "birthday" to customer["birthday"].asLong,
            "delivery_address" to customer["delivery_address"].asJsonArray.map { it.asJsonObject["contact_name"].asString },
        )
    }
    private val chosen = mutableListOf<EventModel>()
    private val listening = CoroutineScope(Dispatchers.Unconfined)

    @Before
    fun start() {
        Utils.init(app)
        backend = BackendStandIn.shared()
        backend.reset()
        backend.addShop("shop-1", "Shop", "supplier-1", "ID", true)
        HomeGraph.signIn(app, backend, ShopModelItem(shopId = "shop-1"), "Waiter")
        backend.crm.addTag("shop-1", "VIP", "#FFDE4E")
        ShopSettingsState.userFlow.value = User(userId = "staff-1", supplierId = "supplier-1")
        // What the order screens hear.
        listening.launch {
            CrmEventFlowHolder.eventFlow.collect { event ->
                if (event.event?.startsWith("crm_event_choose_customer") == true) synchronized(chosen) { chosen.add(event) }
            }
        }
    }

    @After
    fun stop() {
        listening.cancel()
    }

    private fun fullForm(email: String) = CustomerFormState().apply {
        name.value = "Dewi"
        phone.value = "0812345678"
        address.value = email
        addressArea.value = "Jl. Mawar 1, Bandung"
        tags.add(CustomerTagModel(id = "t-1", name = "VIP", color = "#FFDE4E"))
        source.value = "Likes the window seat"
        idCard.value = "MC-0042"
        birthday.value = 946684800000L
        deliveryAddress.value = CustomerDeliveryAddress(contact_name = "Dewi", contact_number = "0812345678")
    }

    @Test
    fun aCustomerMadeOnTheOrderScreenIsChosenForTheOrder() {
        val vm = CrmGraph.viewModel(app, CRMViewModel::class.java)
        // The order screen's customer bar (its page index is 1).
        vm.checkPermission(CustomerState().apply { selectedIndex = 1 })

        vm.addCustomer(fullForm("dewi@"), isAddCustomer = true)
        CrmGraph.awaitOnMain("the form check") { Unit }
        assertTrue(backend.received().none { it.path.endsWith("crm_user/create") })

        vm.addCustomer(fullForm("dewi@mail.test"), isAddCustomer = true)
        val first = CrmGraph.awaitOnMain("the new customer chosen") { synchronized(chosen) { chosen.toList() }.takeIf { it.isNotEmpty() } }
        assertEquals("crm_event_choose_customer", first.single().event)
        assertEquals("u-1", (first.single().data as CustomerModel).user_id)
        assertEquals(mapOf("user_id" to "u-1", "name" to "Dewi", "phone" to "0812345678", "email" to "dewi@mail.test",
            "address" to listOf("Jl. Mawar 1, Bandung"), "tag_ids" to listOf("t-1"), "remark" to "Likes the window seat",
            "member_card" to "MC-0042", "birthday" to 946684800000L, "delivery_address" to listOf("Dewi")), created.single())

        // On another screen's customer bar (page index 2), a customer picked from the list.
        vm.checkPermission(CustomerState().apply { selectedIndex = 2 })
        vm.onChooseCustomer(null)
        vm.onChooseCustomer(CustomerModel(user_id = "u-7", name = "Budi"))
        val both = CrmGraph.awaitOnMain("the second choice") { synchronized(chosen) { chosen.toList() }.takeIf { it.size == 2 } }
        assertEquals("crm_event_choose_customer_2", both[1].event)
        assertEquals("Budi", (both[1].data as CustomerModel).name)
    }
}
