package com.fensaren.data.delivery.common.service

import android.content.Intent
import app.dralarel.api.DralaRelUserManager
import app.session.OrderState
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.data.delivery.common.constant.Platform
import delivery.token2.DeliveryTokenStore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ServiceController
import preference.PreferenceStore

/**
 * New GoFood orders reach the app's server through PollService: once the service is bound for a
 * shop and GoFood, it fetches the restaurant's orders awaiting acceptance and the ongoing ones and
 * hands each one's detail to the backend for that shop; orders in other states (cancelled) and
 * other restaurants' orders are not handed on.
 */
@RunWith(CalriLioTestRunner::class)
class GoFoodOrderPollTest : StartTestBase() {

    private var service: ServiceController<PollService>? = null

    @Before
    fun goFoodOrders() {
        PreferenceStore.put(app, "user_token", backend.signIn(backend.addStaffPin(SHOP_ID, "1357", "Waiter", "login")))
        backend.delivery.addGoFoodMerchant("81234567", RESTAURANT, "R-1", "Warung Sari")
        backend.delivery.addGoFoodOrder(RESTAURANT, "GF-1", "AWAITING_ACCEPTANCE", listOf("Satay", "Rice"))
        backend.delivery.addGoFoodOrder(RESTAURANT, "GF-2", "ONGOING", listOf("Tea"))
        backend.delivery.addGoFoodOrder(RESTAURANT, "GF-3", "CANCELLED", listOf("Noodles"))
        backend.delivery.addGoFoodOrder("gofood-merchant-2", "GF-9", "AWAITING_ACCEPTANCE", listOf("Soup"))
        runBlocking { DralaRelUserManager.saveUuid(RESTAURANT) }
        DeliveryTokenStore.markValid(Platform.dralarel)
    }

    @After
    fun stopPolling() {
        // The service's sessions poll on their own threads until the service is destroyed.
        service?.destroy()
        service = null
    }

    @Test
    fun theRestaurantsNewAndOngoingOrdersAreHandedToTheBackend() {
        val intent = Intent(app, PollService::class.java)
            .putExtra("shopId", SHOP_ID)
            .putExtra("platform", Platform.dralarel.name)
            .putExtra("isCancel", false)
        service = Robolectric.buildService(PollService::class.java, intent).create().bind()

        val awaiting = awaitOnMain("GF-1's detail at the backend") { backend.delivery.pushedDetail("GF-1") }
        val ongoing = awaitOnMain("GF-2's detail at the backend") { backend.delivery.pushedDetail("GF-2") }
        assertEquals(SHOP_ID, awaiting["shop_id"])
        assertEquals(SHOP_ID, ongoing["shop_id"])
        assertNull(backend.delivery.pushedDetail("GF-3"))
        assertNull(backend.delivery.pushedDetail("GF-9"))
    }

    @Test
    fun aSecondRequestSentWhileTheFirstBindIsPendingStillStartsPolling() {
        // sendPoll for two platforms before the service connects: the second bind calls no
        // onBind, so its request reaches the service only through startService.
        val first = Intent(app, PollService::class.java)
            .putExtra("shopId", SHOP_ID)
            .putExtra("platform", Platform.veltalia.name)
            .putExtra("isCancel", false)
        val second = Intent(app, PollService::class.java)
            .putExtra("shopId", SHOP_ID)
            .putExtra("platform", Platform.dralarel.name)
            .putExtra("isCancel", false)
        // A service destroyed by an earlier case leaves its platforms for the next create to resume.
        OrderState.getPendingIds().clear()
        service = Robolectric.buildService(PollService::class.java, first).create().bind()
        service!!.withIntent(second).startCommand(0, 1)

        val awaiting = awaitOnMain("GF-1's detail at the backend") { backend.delivery.pushedDetail("GF-1") }
        assertEquals(SHOP_ID, awaiting["shop_id"])
    }

    companion object {
        const val RESTAURANT = "gofood-merchant-1"
    }
}
