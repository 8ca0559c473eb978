package com.fensaren.data.delivery.go_food

import app.dralarel.api.DralaRelApi
import com.fensaren.data.delivery.common.constant.Platform
import com.google.gson.JsonParser
import delivery.token2.DeliveryTokenStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubs.backend.BackendStandIn

/**
 * DralaRelRepository hands a GoFood order's detail on to the app's server as the platform sent it;
 * an order the platform refuses (HTTP 401) marks the GoFood token invalid and pushes nothing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, sdk = [35])
class DralaRelRepositoryTest {
    private lateinit var backend: BackendStandIn
    private lateinit var repository: DralaRelRepository

    @Before
    fun start() {
        backend = BackendStandIn.shared()
        backend.reset()
        // The orders the platform holds; one it doesn't hold is refused with HTTP 401.
        backend.delivery.addGoFoodOrder("resto-1", "GF-1", "AWAITING_ACCEPTANCE", listOf("Satay", "Rice"))
        backend.delivery.addGoFoodOrder("resto-1", "GF-2", "ONGOING", listOf("Tea"))
        val api = Retrofit.Builder()
            .baseUrl(backend.baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(DralaRelApi::class.java)
        repository = DralaRelRepository(api)
    }

    @Test
    fun orderDetailIsPushedAsReceivedAndARefusalInvalidatesTheToken() = runBlocking {
        DeliveryTokenStore.markValid(Platform.dralarel)
        repository.requestOrderDetailAndPush("shop-1", 3, "GF-1")
        repository.requestOrderDetailAndPush("shop-1", 1, "GF-9")

        val pushes = backend.received().filter { it.path.endsWith("order/detail/push") }
        assertEquals(1, pushes.size)
        assertEquals("GF-1", pushes[0].param("platform_order_id"))
        assertEquals("3", pushes[0].param("version"))
        val origin = JsonParser.parseString(pushes[0].param("origin_data")).asJsonObject
        assertEquals("Satay", origin["data"].asJsonObject["items"].asJsonArray[0].asString)
        assertFalse(DeliveryTokenStore.isValid(Platform.dralarel))
        assertTrue(backend.received().any { it.path.endsWith("orders/GF-9") })
    }
}
