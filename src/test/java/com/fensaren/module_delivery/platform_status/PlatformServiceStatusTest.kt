package com.fensaren.module_delivery.platform_status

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
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import preference.PreferenceStore
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * A platform whose service is down: rejecting a GoFood order while GoFood reports itself abnormal
 * sends nothing to GoFood and opens the platform service status screen for GoFood (its route).
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlatformServiceStatusTest : StartTestBase() {
    private val order = DeliveryOrderDetailModel(orderId = "D-7", platformOrderId = "GF-7", platform = Platform.dralarel.name)

    @Before
    fun signedInToGoFood() {
        // Signed in to the app, as the delivery screens are reached only after login.
        PreferenceStore.put(app, "user_token", backend.signIn(backend.addStaffPin(SHOP_ID, "1357", "Waiter", "login")))
        DeliveryTokenStore.markValid(Platform.dralarel)
    }

    private fun goFoodOperations(): DralaRelOperationViewModel {
        val screen = Robolectric.buildActivity(DeliveryStoresStatusActivity::class.java).setup().get()
        shadowOf(app).clearNextStartedActivities()
        return ViewModelProvider(screen)[DralaRelOperationViewModel::class.java]
    }

    @Test
    fun aRejectWhileGoFoodIsDownOpensItsServiceStatus() {
        runBlocking { DralaRelUserManager.savePlatformStatus(true) }
        val operations = goFoodOperations()
        operations.selectedReasonIndex = 1

        operations.rejectOrder(order, "to_accept")

        val next = awaitStartedActivity("the service status screen")
        assertEquals(PlatformServiceStatusActivity::class.java.name, next.component?.className)
        assertEquals(Platform.dralarel.name, next.getStringExtra("platform"))
        assertTrue(backend.received().none { it.path.contains("orders/GF-7") })
    }

    @Test
    fun aRejectWithNoReasonPickedSendsNothing() {
        runBlocking { DralaRelUserManager.savePlatformStatus(false) }
        val operations = goFoodOperations()

        operations.rejectOrder(order, "to_accept")

        val settled = System.currentTimeMillis() + 300
        awaitOnMain("the reject to settle") { true.takeIf { System.currentTimeMillis() > settled } }
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(backend.received().none { it.path.contains("orders/GF-7") })
    }
}
