/*
 * Sends a "cancel_product" auto print for an in-store order once a cancel result arrives. The
 * print model reads the view model's current order id, sub-type and table.
 */
package com.fensaren.module_order.orderDetail

import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.data.order.model.OrderCancelResultModel
import com.fensaren.data.order.model.OrderPrintModel

private suspend fun cancelOrderContinuation(viewModel: OrderDetailViewModel, it: Result<OrderCancelResultModel>) {
        ShopUtil.autoPrintOrder(
            viewModel.shopRepository, "cancel_product",
            OrderPrintModel().apply {
                orderId = viewModel.orderId.value
                orderType = "in_store"
                subType = viewModel.orderTypeState.value
                tableId = viewModel.tableId
                // A failed result, or a missing record id, prints with an empty extendId.
                extendId = it.getOrNull()?.foodBackRecordId ?: ""
            }
        )
    }
