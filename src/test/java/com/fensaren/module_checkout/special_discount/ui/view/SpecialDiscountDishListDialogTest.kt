package com.fensaren.module_checkout.special_discount.ui.view

import android.app.Application
import android.content.pm.ActivityInfo
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import attendance.AttendanceStateStore
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.module_checkout.CheckoutGraph
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.getPayable
import com.fensaren.module_checkout.special_discount.view_model.SpecialDiscountViewModel
import com.fensaren.module_checkout.ui.view.dialog.SpecialDiscountDialog
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.OpenOrder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * A special discount chosen on the bill's special-discount dialogs: the shop's discount is picked
 * among the shop's settings, then the dishes it goes on in the dish list, and Confirm takes it off
 * the bill. The server holds one open bill of three dishes (two of the first) and two settings.
 */
@RunWith(CalriLioTestRunner::class)
@Config(application = Application::class, sdk = [35])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SpecialDiscountDishListDialogTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application get() = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        val backend = OpenOrder.start(app)
        // The shop signs its staff in without a PIN. With PIN login on (a sign-in test before this
        // one leaves it on), Confirm asks a staff member without the special_discount permission
        // to stop, and the discount never reaches the bill.
        AttendanceStateStore.pinLoginEnabledFlow.value = false
        backend.checkout.putPaymentSetting("shop-1", mapOf(
            "pay_channel_list" to listOf(
                mapOf("id" to "ch-1", "enum" to "cash", "method_enum" to "cash", "name" to "Cash", "is_open" to true)),
            "special_discount_setting_list" to listOf(
                mapOf("name" to "Staff meal", "type" to "special_discount_amount", "value" to "100"),
                mapOf("name" to "Half off", "type" to "special_discount_percentage", "value" to "50")),
        ))
        backend.checkout.putCheckoutOrder("shop-1", "order-1", mapOf(
            "id" to "order-1", "status" to "UNPAID", "table_num" to "T4",
            "bill_list" to listOf(mapOf(
                "id" to "bill-1", "status" to "created",
                "fare" to mapOf("package_fee" to 200, "is_sale_price_inclusive_tax" to false),
                "dishes_item_list" to listOf(
                    dish("d-1", "Noodles", quantity = 2, price = 1000, tax = 100),
                    dish("d-2", "Tea", quantity = 1, price = 550, tax = 55),
                    dish("d-3", "Rice", quantity = 1, price = 800, tax = 80)),
            )),
        ))
    }

    private fun dish(id: String, name: String, quantity: Int, price: Long, tax: Long) = mapOf(
        "id" to id, "spu_id" to id, "spu_name" to name, "quantity" to quantity, "sub_order_id" to "sub-1",
        "fare" to mapOf("item_sale_price" to price, "item_price_tax" to tax),
    )

    /** The page's view models as the bill page holds them: the graph's instances, one of each. */
    private class BillPageOwner(vararg models: ViewModel) : ViewModelStoreOwner, HasDefaultViewModelProviderFactory {
        private val byClass: Map<Class<*>, ViewModel> = models.associateBy { it.javaClass }
        override val viewModelStore = ViewModelStore()
        override val defaultViewModelProviderFactory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.cast(byClass.getValue(modelClass))
        }
    }

    @Test
    fun theDishesChosenInTheListGetTheDiscountAndATapAgainTakesADishOut() {
        val graph = CheckoutGraph(app)
        val bill = graph.viewModel(BillViewModel::class.java)
        runBlocking { bill.shopRepository.getPaymentConfiguration("shop-1") }
        bill.loadBill("order-1")
        CheckoutGraph.awaitOnMain("the bill and the shop's special discounts") {
            bill.checkoutDetailState.value?.takeIf { bill.specialDiscountSettings.size == 2 }
        }
        // 2 x 10.00 + 5.50 + 8.00, their tax 3.35, packaging 2.00.
        assertEquals(3885L, bill.currentBill().getPayable().value)
        val special = graph.viewModel(SpecialDiscountViewModel::class.java)
        val owner = BillPageOwner(bill, special)

        shadowOf(app.packageManager).addOrUpdateActivity(ActivityInfo().apply {
            name = ComponentActivity::class.java.name
            packageName = app.packageName
        })
        ActivityScenario.launch(ComponentActivity::class.java).onActivity {
            it.setContent {
                CompositionLocalProvider(LocalViewModelStoreOwner provides owner) {
                    SpecialDiscountDialog()
                    SpecialDiscountDishListDialog()
                }
            }
        }
        bill.specialDiscountDialogVisible.value = true

        compose.onNodeWithText("Staff meal").performClick()
        // Noodles by mistake (both portions), tapped again to take them out; then Tea.
        // The first "Noodles" is the group's row; its two portions follow it.
        compose.onAllNodesWithText("Noodles").onFirst().performClick()
        compose.onAllNodesWithText("Noodles").onFirst().performClick()
        compose.onNodeWithText("Tea").performClick()
        compose.onNode(hasText(app.getString(R.string.common_confirm)) and hasAnyAncestor(isDialog())).performClick()

        val dishes = CheckoutGraph.awaitOnMain("the discount on the bill") {
            bill.currentBill().dishList.takeIf { list -> list.any { it.special_discount.value != null } }
        }
        assertEquals(listOf("Tea"),
            dishes.filter { it.special_discount.value?.name == "Staff meal" }.map { it.dishesItem.spuName })
        // 1.00 off the tea.
        assertEquals(3785L, bill.currentBill().getPayable().value)
        assertEquals(false, special.isDialogShown.value)
    }
}
