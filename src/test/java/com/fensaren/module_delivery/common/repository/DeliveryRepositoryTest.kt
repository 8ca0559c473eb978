package com.fensaren.module_delivery.common.repository

import androidx.test.core.app.ApplicationProvider
import api.PayDeviceApi
import app.delivery.api2.DeliveryApi
import app.shop.net.ShopSettingApi
import com.fensaren.data.shop.repository.ShopRepository
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubs.backend.BackendStandIn
import stubs.backend.BackendStandIn.Reply

/**
 * Moving a delivery order on (ready, cancel) goes through the server's status update: an order the
 * server holds in a state that allows the step moves on; one whose state changed on the platform
 * meanwhile is refused with 22006, and the server's message reaches the caller as it is.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, sdk = [35])
class DeliveryRepositoryTest {
    /** The orders the server holds, by id, with their state. */
    private val orders = mutableMapOf("D-1" to "preparing", "D-2" to "preparing", "D-3" to "cancelled")
    private lateinit var backend: BackendStandIn
    private lateinit var repository: DeliveryRepository

    @Before
    fun start() {
        backend = BackendStandIn.shared()
        backend.reset()
        backend.openRoute("POST", "o2oms/delivery/v1/order/{status}/update") { call ->
            val orderId = call.param("order_id")
            val step = call.pathParams["status"]
            if (orders[orderId] == "preparing" && step == "ready") {
                orders[orderId!!] = "ready"
                Reply.ok(null)
            } else {
                Reply.error(22006, "Order $orderId can't be $step")
            }
        }
        val retrofit = Retrofit.Builder()
            .baseUrl(backend.baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val shopRepository = ShopRepository(
            ApplicationProvider.getApplicationContext(),
            retrofit.create(ShopSettingApi::class.java),
            retrofit.create(PayDeviceApi::class.java),
        )
        repository = DeliveryRepository(retrofit.create(DeliveryApi::class.java), shopRepository)
    }

    @Test
    fun readyMovesAHeldOrderOnAndARefusedStepCarriesTheServerMessage() = runTest {
        assertTrue(repository.deliveryUpdateStatus("D-1", "ready").isSuccess)
        val refused = repository.deliveryUpdateStatus("D-3", "ready").exceptionOrNull()

        assertEquals("ready", orders["D-1"])
        assertEquals("preparing", orders["D-2"])
        assertTrue(refused is ThirdPartyOrderStatusException)
        assertEquals("Order D-3 can't be ready", (refused as ThirdPartyOrderStatusException).msg)
        assertEquals(listOf("D-1", "D-3"), backend.received().map { it.param("order_id") })
    }
}
