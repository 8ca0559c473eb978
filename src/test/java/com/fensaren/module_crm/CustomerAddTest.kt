package com.fensaren.module_crm

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.customer.state.CustomerFormState
import app.format.TimezoneDateManager
import app.settings.ShopSettingsState
import com.blankj.utilcode.util.Utils
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.data.crm.model.CustomerDeliveryAddress
import com.fensaren.data.crm.model.CustomerLocation
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.user.model.User
import com.fensaren.module_crm.dialog.AddBirthdayView
import com.fensaren.module_crm.dialog.AddDeliveryAddressView
import com.fensaren.module_crm.dialog.BirthdaySelectTime
import com.fensaren.module_home.HomeGraph
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendStandIn

/**
 * Adding a customer from the quick form: the form is checked before anything is sent (a missing
 * name puts its message under the form), each customer the server makes comes back to the caller,
 * and a phone the server already holds puts the duplicate-phone message on the form. On the form,
 * an address page left without saving keeps the address chosen before, and a birthday before 1970
 * can be picked and is saved.
 */
@RunWith(CalriLioTestRunner::class)
@Config(application = Application::class, sdk = [35])
class CustomerAddTest {
    @get:Rule
    val compose = createEmptyComposeRule()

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

    private fun added(vm: CRMViewModel, form: CustomerFormState): CustomerModel {
        var added: CustomerModel? = null
        vm.addCustomer(form, isAddCustomer = true) { added = it }
        return CrmGraph.awaitOnMain("the customer") { added }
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

    @Test
    fun anAddressPageLeftWithoutSavingKeepsTheAddressChosenBefore() {
        val vm = CrmGraph.viewModel(app, CRMViewModel::class.java)
        val ana = form("Ana", "0811000000")
        val screen = CrmGraph.show(vm) { AddDeliveryAddressView(ana) }
        val page = shadowOf(screen)
        fun openThePage(label: String) = compose.onNodeWithText(label).performClick().let {
            compose.waitUntil(10_000) { page.peekNextStartedActivityForResult() != null }
            page.nextStartedActivityForResult.intent
        }
        // The address page hands back the address confirmed there.
        val picked = CustomerDeliveryAddress(contact_name = "Ana", contact_number = "0811000000", location = CustomerLocation(detail = "Jl. Mawar 1"))
        page.receiveResult(openThePage(app.getString(R.string.common_select)), Activity.RESULT_OK, Intent().putExtra("delivery_address", picked))
        compose.waitUntil(10_000) { ana.memo.value.isNotEmpty() }
        val memo = ana.memo.value
        // Opened again and closed without saving: the page hands back nothing.
        page.receiveResult(openThePage(memo), Activity.RESULT_CANCELED, null)
        compose.waitForIdle()
        assertEquals(memo, ana.memo.value)

        added(vm, ana)
        assertEquals("Jl. Mawar 1", customers["0811000000"]!!["delivery_address"].asJsonArray.single().asJsonObject["location"].asJsonObject["detail"].asString)
    }

    @Test
    fun aBirthdayBefore1970IsPickedAndSaved() {
        val vm = CrmGraph.viewModel(app, CRMViewModel::class.java)
        val ana = form("Ana", "0811000000")
        CrmGraph.show(vm) { AddBirthdayView(ana); BirthdaySelectTime(ana) }
        compose.onNodeWithText(app.getString(R.string.common_select)).performClick()
        val picker = compose.runOnIdle { vm.getBirthdayPicker()!!.also { assertTrue(it.isShowing) } }
        val birthday = TimezoneDateManager.stringToMillis("1965-5-12", "yyyy-MM-dd")
        // The picker reaches back to 12 May 1965.
        assertTrue(picker.datePicker.minDate <= birthday)
        compose.runOnIdle {
            picker.datePicker.updateDate(1965, Calendar.MAY, 12)
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        compose.onNodeWithText("1965-05-12").assertExists()

        added(vm, ana)
        assertEquals(birthday, customers["0811000000"]!!["birthday"].asLong)
    }
}
