package com.fensaren.module_order.orderDetail

import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.data.order.model.confirm.OrderCreateResultModel

private suspend fun placeOrderContinuation(viewModel: OrderDetailViewModel, it: OrderCreateResultModel) {
        ShopUtil.autoPrintOrder(
            viewModel.shopRepository, "new_order_auto_confirm",
            OrderPrintModel().apply {
                // The print model's orderId takes the table number, and a null becomes an empty
                // string.
                orderId = viewModel.getTableNo().value ?: ""
                orderType = "in_store"
                subType = viewModel.getRemark2().value
                tableId = viewModel.getTableCode()
                // A null order_id from the create result is sent as empty.
                subOrderId = it.order_id ?: ""
            }
        )
    }
