package com.fensaren.module_delivery.order_list

import androidx.lifecycle.ViewModelProvider
import app.dralarel.api.DralaRelUserManager
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.module_delivery.order_list.view_model.DralaRelOperationViewModel
import com.fensaren.module_delivery.stores_status.DeliveryStoresStatusActivity
import delivery.token2.DeliveryTokenStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import preference.PreferenceStore
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode

/**
 * Accepting and rejecting new GoFood orders from the delivery order list: an accepted order goes
 * on to preparing and the orders still awaiting acceptance are handed to the backend again; a
 * rejection carries the reason picked; accepting an order GoFood no longer offers fails and leaves
 * it as it is.
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GoFoodOrderOperationTest : StartTestBase() {

    @Before
    fun goFoodOrders() {
        // Signed in to the app, as the delivery screens are reached only after login.
        PreferenceStore.put(app, "user_token", backend.signIn(backend.addStaffPin(SHOP_ID, "1357", "Waiter", "login")))
        backend.delivery.addGoFoodMerchant("81234567", RESTAURANT, "R-1", "Warung Sari")
        backend.delivery.addGoFoodOrder(RESTAURANT, "GF-1", "AWAITING_ACCEPTANCE", listOf("Satay", "Rice"))
        backend.delivery.addGoFoodOrder(RESTAURANT, "GF-2", "AWAITING_ACCEPTANCE", listOf("Tea"))
        backend.delivery.addGoFoodOrder(RESTAURANT, "GF-3", "CANCELLED", listOf("Noodles"))
        runBlocking {
            DralaRelUserManager.saveUuid(RESTAURANT)
            DralaRelUserManager.savePlatformStatus(false)
        }
        DeliveryTokenStore.markValid(Platform.dralarel)
    }

    private fun operations(): DralaRelOperationViewModel {
        val screen = Robolectric.buildActivity(DeliveryStoresStatusActivity::class.java).setup().get()
        return ViewModelProvider(screen)[DralaRelOperationViewModel::class.java]
    }

    @Test
    fun acceptingOneAndRejectingAnotherWithItsReason() {
        val operations = operations()
        var accepted = false

        operations.confirmOrder("GF-1", "to_accept", onSuccess = { accepted = true })
        awaitOnMain("the acceptance") { true.takeIf { accepted } }
        assertEquals("ONGOING", backend.delivery.goFoodOrder("GF-1").status)
        val listPush = awaitOnMain("the awaiting list pushed") {
            backend.received().lastOrNull { it.path.contains("order/list/push") && it.path.endsWith("AWAITING_ACCEPTANCE") }
        }
        assertTrue(listPush.body.toString().contains("GF-2"))
        assertTrue("GF-1" !in listPush.body.toString())

        operations.selectedReasonIndex = 1
        operations.rejectOrder(DeliveryOrderDetailModel(orderId = "D-2", platformOrderId = "GF-2", platform = Platform.dralarel.name), "to_accept")
        awaitOnMain("the rejection") { backend.delivery.goFoodOrder("GF-2").cancelReason }
        assertEquals("HIGH_DEMAND", backend.delivery.goFoodOrder("GF-2").cancelReason)
        assertEquals("CANCELLED", backend.delivery.goFoodOrder("GF-2").status)
    }

    @Test
    fun acceptingAnOrderGoFoodNoLongerOffersFails() {
        val operations = operations()
        var failed = false

        operations.confirmOrder("GF-3", "to_accept", onFail = { failed = true })

        awaitOnMain("the refusal") { true.takeIf { failed } }
        assertEquals("CANCELLED", backend.delivery.goFoodOrder("GF-3").status)
        assertEquals("AWAITING_ACCEPTANCE", backend.delivery.goFoodOrder("GF-1").status)
    }

    companion object {
        const val RESTAURANT = "gofood-merchant-1"
    }
}
