package com.fensaren.module_crm

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.customer.state.CustomerFormState
import app.settings.ShopSettingsState
import com.blankj.utilcode.util.Utils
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
import preference.PreferenceStore
import stubs.backend.BackendStandIn

/**
 * Customer tags with their colours: the form lists the shop's tags as the server holds them, a new
 * tag is made in one of the five tag colours and is put on the customer being edited, a tag name
 * the server already holds is refused, and a blank name sends nothing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class CustomerTagTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendStandIn
    /** What the server holds: the shop's tags, in the order they were made; those made by the calls. */
    private val tags get() = backend.crm.tags("shop-1").map { tag -> tag.keySet().associateWith { tag[it].takeUnless { v -> v.isJsonNull }?.asString } }
    private val made get() = tags.drop(2).map { it.filterKeys { key -> key in setOf("shop_id", "company_id", "country", "operate_user_id") } }

    @Before
    fun start() {
        Utils.init(app)
        backend = BackendStandIn.shared()
        backend.reset()
        backend.addShop("shop-1", "Shop", "supplier-1", "ID", true)
        HomeGraph.signIn(app, backend, ShopModelItem(shopId = "shop-1"), "Waiter")
        backend.crm.addTag("shop-1", "VIP", "#FFDE4E")
        backend.crm.addTag("shop-1", "Regular", "#8C9AFA")
        ShopSettingsState.userFlow.value = User(userId = "staff-1", supplierId = "supplier-1")
        PreferenceStore.put(app, "user_country", "ID")
    }

    @Test
    fun newTagsGetATagColourAndGoOnTheCustomer() {
        val vm = CrmGraph.viewModel(app, CRMViewModel::class.java)
        val form = CustomerFormState()

        vm.getTagList(form)
        val listed = CrmGraph.awaitOnMain("the shop's tags") { form.selectedTags.toList().takeIf { it.size == 2 } }
        assertEquals(mapOf("VIP" to "#FFDE4E", "Regular" to "#8C9AFA"), listed.associate { it.name to it.color })
        assertTrue(form.tags.isEmpty())

        // A blank name: nothing is sent.
        vm.addTag(form)
        CrmGraph.awaitOnMain("the shop's tags again") { form.recentTags.takeIf { it.size == 2 } }

        form.gender.value = "Allergy"
        vm.addTag(form)
        val chosen = CrmGraph.awaitOnMain("the new tag on the customer") { form.tags.toList().takeIf { it.isNotEmpty() } }
        assertEquals(listOf("t-3"), chosen.map { it.id })
        assertEquals(tags[2]["color"], chosen.single().color)
        assertTrue(chosen.single().color in setOf("#FFFFFF", "#FFDE4E", "#8C9AFA", "#5CCF6E", "#FF8C8D"))
        assertEquals(listOf(mapOf("shop_id" to "shop-1", "company_id" to "supplier-1", "country" to "ID", "operate_user_id" to "staff-1")), made)
        CrmGraph.awaitOnMain("the form's tag list") { form.selectedTags.takeIf { it.size == 3 && form.gender.value.isEmpty() } }

        // A name the server holds already: refused, the customer's tags stay and the name stays typed.
        form.gender.value = "VIP"
        vm.addTag(form)
        CrmGraph.awaitOnMain("the refused tag") { backend.received().filter { it.path.endsWith("user_tag/create") }.takeIf { it.size == 2 } }
        runCatching { CrmGraph.awaitOnMain("nothing", timeoutMs = 200) { null as Unit? } }
        assertEquals(listOf("t-3"), form.tags.map { it.id })
        assertEquals("VIP", form.gender.value)
        assertEquals(3, tags.size)
        assertEquals(1, backend.received().count { it.path.endsWith("user_tag/create") && it.param("name") == "Allergy" })

        // Filtering the form's tag list by part of a name, in any case.
        vm.filterTagList(form, "al")
        assertEquals(listOf("Allergy"), form.recentTags.map { it.name })
    }
}
