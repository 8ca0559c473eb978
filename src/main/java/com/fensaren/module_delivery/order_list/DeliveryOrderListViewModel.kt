package com.fensaren.module_delivery.order_list

import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.go_food.model.OrderType
import com.fensaren.data.order.model.FilterSubType
import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.module_delivery.common.ext.getAndPushShopeeOrderList
import com.fensaren.module_delivery.order_list.model.OrderQuantityModel
import shopee.ShopeeFoodApiClient
import delivery.token2.DeliveryTokenStore
import com.fensaren.module_common.utils.ShopUtil
import validity.ValidityState

class DeliveryOrderListViewModel {

    private inner class OrderQuantityUpdater : (OrderQuantityModel) -> Unit {

        override fun invoke(orderQuantity: OrderQuantityModel) = applyOrderQuantity(orderQuantity)

        private fun applyOrderQuantity(orderQuantity: OrderQuantityModel) {
            // The five counts go in a fixed order, so index 0 is to-accept through index 4
            // out-of-delivery; reordering these lines changes what each index means. Clearing
            // first keeps the list at exactly five entries.
            orderCounts.clear()
            orderCounts.add(orderQuantity.toAcceptQuantity)
            orderCounts.add(orderQuantity.upcomingQuantity)
            orderCounts.add(orderQuantity.preparingQuantity)
            orderCounts.add(orderQuantity.readyQuantity)
            orderCounts.add(orderQuantity.outOfDeliveryQuantity)
        }
    }

    private inner class VeltaLiaCheckCoroutine {

        suspend operator fun invoke() {
            // Each platform refresh does nothing, without error, unless that platform's validity
            // check passes.
            if (ValidityState.isValid()) {
                getVeltaLiaRepository().getUpcomingOrderList()
            }
        }
    }

    private inner class VeltaLiaFetchCoroutine {

        suspend operator fun invoke() {
            if (ValidityState.isValid()) {
                getVeltaLiaRepository().refreshOrders()
            }
        }
    }

    private inner class VeltaLiaSyncCoroutine {

        suspend operator fun invoke() {
            if (ValidityState.isValid()) {
                getVeltaLiaRepository().syncOrderStatus()
            }
        }
    }

    private inner class RefreshDralaRelCoroutine {

        suspend operator fun invoke() {
            if (!DeliveryTokenStore.isValid(Platform.dralarel)) return
            getDralaRelRepository().queryOrderList(
                shopId = ShopUtil.getShopId(getShopRepository()),
                orderType = OrderType.AWAITING_ACCEPTANCE
            )
        }
    }

    private inner class RefreshShopeeFoodBlock {

        suspend operator fun invoke() {
            if (ShopeeFoodApiClient.isValid()) {
                val repo = getShopeeFoodRepository()
                getAndPushShopeeOrderList(repo, "normal") { orderList, cursor_id ->
                    getShopeeFoodRepository().getOrderDetail(orderList, cursor_id)
                }
            }
        }
    }

    /**
     * Unlike RefreshShopeeFoodBlock, this runs without checking ShopeeFoodApiClient.isValid().
     */
    private inner class RefreshShopeeFoodListBlock {

        suspend operator fun invoke() {
            val repo = getShopeeFoodRepository()
            getAndPushShopeeOrderList(repo, "normal") { orderList, cursor_id ->
                getShopeeFoodRepository().getOrderDetail(orderList, cursor_id)
            }
        }
    }

    private inner class OrderPrintStepCoroutine(
        private val subType: String,
        private val orderId: String
    ) {

        suspend operator fun invoke() {
            val repo = getShopRepository()
            // Any subType other than "self_pick_up", including an empty one, prints as self
            // delivery.
            val printType =
                if (subType == "self_pick_up") "new_order_self_pick"
                else "new_order_self_delivery"

            val orderPrintModel = OrderPrintModel().apply {
                // The qualified this is needed because inside apply a bare orderId or subType
                // would resolve to the model's own property.
                this.orderId = this@OrderPrintStepCoroutine.orderId
                this.orderType = "online"
                this.subType = this@OrderPrintStepCoroutine.subType
            }

            ShopUtil.autoPrintOrder(repo, printType, orderPrintModel)
        }
    }

    private object DeliveryMethodFilterLabels : () -> Map<FilterSubType, String?> {

        /**
         * DeliveryMethodAll carries null; the other two strings match the subType values
         * OrderPrintStepCoroutine checks.
         */
        override fun invoke(): Map<FilterSubType, String?> = mapOf(
            FilterSubType.DeliveryMethodAll to null,
            FilterSubType.SelfDeliveryMethod to "self_delivery",
            FilterSubType.DeliverySelfPickUp to "self_pick_up"
        )
    }
}
