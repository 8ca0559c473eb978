/*
 * Sets the view model's canSubmitState to true only when the user holds the place_order
 * permission and the order can still be edited. Editability comes from the status that the
 * order-mode strategy resolves from the domain model.
 */
package com.fensaren.module_order.orderDetail

import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.module_common.orderStatus.OrderMode
import com.fensaren.module_common.utils.ShopUtil
import app.order.status.OrderStatus
import app.order.status.OrderStrategyFactory
import app.utils.UserSessionStore

internal class PlaceOrderButtonUpdater(
    private val orderDetail: OrderDetailModel,
    private val viewModel: OrderDetailViewModel
) {
    suspend fun run() {
        val isPermission = UserSessionStore.checkPermission("place_order")
        val flowSetting = ShopUtil.getOrderStatusFlowSetting()
        // Without a status flow setting, the simple mode is used.
        val orderMode = flowSetting?.let { ShopUtil.getOrderMode(it, orderDetail.orderType) } ?: OrderMode.SIMPLE
        val detail = orderDetail
        val order = with(viewModel) { detail.toStatusModel() }
        val currentOrderStatus =
            OrderStrategyFactory.strategyFor(orderMode).resolveStatus(order)
        val isNoEditOrder = (currentOrderStatus != OrderStatus.SendToCustomer && currentOrderStatus != OrderStatus.Canceled
                && currentOrderStatus != OrderStatus.Refunded)
        // An order whose fulfillment status is "fulfilled" also counts as not editable.
        val isEditable = isNoEditOrder && order.fulfillmentStatus != "fulfilled"
        viewModel.canSubmitState.value =
            isPermission && isEditable
    }
}
