/*
 * Prints the kitchen receipt of the dishes that OrderDetailViewModel.placeOrder just added to the
 * order, as the auto print of a new, auto-confirmed sub-order.
 */
package com.fensaren.module_order.orderDetail

import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.data.order.model.confirm.OrderCreateResultModel

internal suspend fun placeOrderContinuation(viewModel: OrderDetailViewModel, it: OrderCreateResultModel) {
        ShopUtil.autoPrintOrder(
            viewModel.shopRepository, "new_order_auto_confirm",
            OrderPrintModel().apply {
                orderId = viewModel.orderId.value
                orderType = "in_store"
                subType = viewModel.orderTypeState.value
                tableId = viewModel.tableId
                // A null order_id from the create result is sent as empty.
                subOrderId = it.order_id ?: ""
            }
        )
    }
