package com.fensaren.module_delivery.common.repository

import androidx.test.core.app.ApplicationProvider
import api.PayDeviceApi
import app.delivery.api2.DeliveryApi
import app.shop.net.ShopSettingApi
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.data.shop.repository.ShopRepository
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import okhttp3.OkHttpClient
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubs.backend.BackendStandIn

/**
 * Moving a delivery order on (ready, cancel) goes through the server's status update: an order the
 * server holds in a state that allows the step moves on; one whose state changed on the platform
 * meanwhile is refused with 22006, and the server's message reaches the caller as it is.
 */
@RunWith(CalriLioTestRunner::class)
@Config(application = android.app.Application::class, sdk = [35])
class DeliveryRepositoryTest {
    /** The orders the server holds, by id, with their state. */
    private val orders get() = listOf("D-1", "D-2", "D-3").associateWith { backend.delivery.deliveryOrder(it).status }
    private lateinit var backend: BackendStandIn
    private lateinit var repository: DeliveryRepository

    @Before
    fun start() {
        backend = BackendStandIn.shared()
        backend.reset()
        backend.addShop("shop-1", "Shop", "supplier-1", "ID", true)
        listOf("D-1" to "preparing", "D-2" to "preparing", "D-3" to "cancelled").forEachIndexed { i, (id, status) ->
            backend.delivery.addDeliveryOrder("shop-1", id, "dralarel", status, "platform_delivery", "M-$i", 1_000L * i)
        }
        val token = backend.signIn(backend.addStaffPin("shop-1", "1357", "Waiter", "login"))
        val client = OkHttpClient.Builder()
            .addInterceptor { chain -> chain.proceed(chain.request().newBuilder().header("token", token).build()) }
            .build()
        val retrofit = Retrofit.Builder()
            .baseUrl(backend.baseUrl())
            .client(client)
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
        assertEquals("The order status has changed", (refused as ThirdPartyOrderStatusException).msg)
        assertEquals(listOf("D-1", "D-3"), backend.received().map { it.param("order_id") })
    }
}
