package com.fensaren.data.order.repository

import api.BarTabApi
import app.evlatra.OrderApi
import com.fensaren.data.order.exception.OrderCreateFailedException
import com.fensaren.data.order.exception.OrderDishesOutOfStockException
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import kotlinx.coroutines.runBlocking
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

/**
 * Placing an order at the till: the dishes go to the server as the order screen built them, and
 * the server's refusals come back as the exceptions the screen handles (sold-out dishes with the
 * lines that failed, an order the server can't take).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, sdk = [35])
class OrderCreateTest {
    private lateinit var backend: BackendStandIn
    private lateinit var repository: OrderRepository

    @Before
    fun start() {
        backend = BackendStandIn.shared()
        backend.reset()
        val retrofit = Retrofit.Builder()
            .baseUrl(backend.baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        repository = OrderRepository(retrofit.create(OrderApi::class.java), retrofit.create(BarTabApi::class.java))
    }

    private fun place(vararg dishes: OrderCreateDishModel) = runBlocking {
        repository.orderCreate(
            shopId = "shop-1", items = dishes.toList(), orderType = "in-store", tableId = "T4",
            thirdDeliveryPlatform = "", isDeliveryPlatformCustomized = null, remark = "no onions",
            pickMealNumber = "", numberOfDiners = 2, consigneeInfo = null, barTabId = null, fareVersion = "v2",
        )
    }

    @Test
    fun anOrderOfTwoDishesReachesTheServerWithItsTable() {
        val result = place(
            OrderCreateDishModel(dishId = "noodles", dishSklID = "big", quantity = 2, itemId = "1"),
            OrderCreateDishModel(dishId = "tea", dishSklID = "cup", quantity = 1, itemId = "2"),
        )

        val ids = result.getOrThrow()
        val order = backend.orderTaking.placed().single()
        assertEquals(order.orderId, ids.order_id)
        assertEquals(order.subOrderIds.first(), ids.sub_order_id)
        assertEquals(listOf("noodles", "tea"), order.dishes().map { it["dish_id"] })
        assertEquals("T4", order.rounds.first()["table_id"])
        assertEquals(2.0, order.rounds.first()["number_of_diners"])
    }

    @Test
    fun soldOutDishesAndAnEmptyOrderAreRefused() {
        backend.orderTaking.soldOut("shop-1", "tea")
        val soldOut = place(
            OrderCreateDishModel(dishId = "noodles", quantity = 1, itemId = "1"),
            OrderCreateDishModel(dishId = "tea", quantity = 1, itemId = "2"),
        ).exceptionOrNull()
        assertTrue(soldOut is OrderDishesOutOfStockException)
        assertEquals(listOf("2"), (soldOut as OrderDishesOutOfStockException).failedDishesItems.map { it.item_id })

        assertTrue(place().exceptionOrNull() is OrderCreateFailedException)
        assertTrue(backend.orderTaking.placed().isEmpty())
    }
}
