package com.fensaren.module_common.utils

import com.fensaren.data.shop.model.OrderStatusFlowSettingModel
import com.fensaren.data.shop.model.OrderTypeSettingListModel
import com.fensaren.data.shop.model.OrderTypeSettingModel
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.module_common.orderStatus.OrderMode
import org.junit.Assert.assertEquals
import org.junit.Test

/** ShopUtil's decisions that the print and order-status jobs rest on. */
class ShopUtilTest {

    @Test
    fun sourcePlatformsFallIntoThreeChannels() {
        assertEquals("dine_in", ShopUtil.mapPlatformToOrderChannel("merchant"))
        assertEquals("dine_in", ShopUtil.mapPlatformToOrderChannel("kiosk"))
        assertEquals("online", ShopUtil.mapPlatformToOrderChannel("h5"))
        assertEquals("platform", ShopUtil.mapPlatformToOrderChannel("thirdparty_sync"))
        assertEquals("", ShopUtil.mapPlatformToOrderChannel("Kiosk"))
    }

    @Test
    fun orderActionsFallIntoFourPrintTriggers() {
        assertEquals("order_confirm", ShopUtil.mapOrderActionToType("new_order_auto_confirm"))
        assertEquals("refund", ShopUtil.mapOrderActionToType("unrelated_refund"))
        assertEquals("food_back", ShopUtil.mapOrderActionToType("cancel_product"))
        assertEquals("checkout", ShopUtil.mapOrderActionToType("checkout"))
        assertEquals("", ShopUtil.mapOrderActionToType("reprint"))
    }

    @Test
    fun orderTypeSelectsItsStatusFlowAndUnknownTypesUseDineIn() {
        val flows = OrderStatusFlowSettingModel(
            dineIn = "simple",
            takeaway = "production",
            delivery = "delivery",
            pickup = "pickup",
        )
        assertEquals(OrderMode.SIMPLE, ShopUtil.getOrderMode(flows, "in-store"))
        assertEquals(OrderMode.PRODUCTION, ShopUtil.getOrderMode(flows, "take-away"))
        assertEquals(OrderMode.DELIVERY, ShopUtil.getOrderMode(flows, "self_delivery"))
        assertEquals(OrderMode.DELIVERY, ShopUtil.getOrderMode(flows, "merchant-delivered"))
        assertEquals(OrderMode.PICKUP, ShopUtil.getOrderMode(flows, "self_pick_up"))
        assertEquals(OrderMode.SIMPLE, ShopUtil.getOrderMode(flows, "dine"))
        assertEquals(OrderMode.SIMPLE, ShopUtil.getOrderMode(OrderStatusFlowSettingModel(), "take-away"))
    }

    @Test
    fun missingSettingsAnswerNoRatherThanFail() {
        ShopUtil.clearSettings()
        assertEquals(false, ShopUtil.supportsDineIn())
        assertEquals(emptyList<Any>(), ShopUtil.getOpenOrderTypes())
        assertEquals(null, ShopUtil.findOrderTypeByName("Dine in"))
    }

    @Test
    fun openOrderTypesAreListedByKindWithTheBaseTypeFirst() {
        val pickup = OrderTypeSettingModel(name = "Pickup", type = "self_pick_up", is_open = true)
        val closedDelivery = OrderTypeSettingModel(name = "Delivery", type = "self_delivery", is_open = false)
        val bar = OrderTypeSettingModel(name = "Bar", type = "in-store", is_open = true, is_base = false)
        val dineIn = OrderTypeSettingModel(name = "Dine in", type = "in-store", is_open = true, is_base = true)
        val takeAway = OrderTypeSettingModel(name = "Take away", type = "take-away", is_open = true)
        ShopUtil.clearSettings()
        ShopUtil.operateSetting = ShopOperateSettingModel(
            order_type_setting = OrderTypeSettingListModel(listOf(pickup, closedDelivery, bar, dineIn, takeAway))
        )
        try {
            assertEquals(listOf(dineIn, bar, takeAway, pickup), ShopUtil.getOpenOrderTypes())
            // The base type of a kind wins over the first open one; a kind with neither, or an
            // unknown kind, finds nothing.
            assertEquals(dineIn, ShopUtil.findOrderType("dine_in"))
            assertEquals(takeAway, ShopUtil.findOrderType("take_away"))
            assertEquals(null, ShopUtil.findOrderType("delivery"))
            assertEquals(null, ShopUtil.findOrderType("drive_through"))
        } finally {
            ShopUtil.clearSettings()
        }
    }
}
