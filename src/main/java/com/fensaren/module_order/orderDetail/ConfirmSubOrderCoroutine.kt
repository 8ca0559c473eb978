/*
 * Builds an in-store print request from the loaded order detail plus the given sub order id and
 * passes it to ShopUtil.autoPrintOrder.
 */
package com.fensaren.module_order.orderDetail

import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.module_common.utils.ShopUtil

/**
 * Prints the order-confirm receipt after a sub order has been manually confirmed.
 */
class ConfirmSubOrderCoroutine(
    private val viewModel: OrderDetailViewModel,
    private val subOrderId: String
) {

    suspend fun invoke() {
        ShopUtil.autoPrintOrder(
            viewModel.shopRepository,
            "new_order_manual_confirm",
            OrderPrintModel().apply {
                // If orderDetail has no value yet, orderId, subType and tableId all fall back to
                // empty strings.
                orderId = viewModel.orderDetail.value?.orderId ?: ""
                orderType = "in_store"
                subType = viewModel.orderDetail.value?.orderType ?: ""
                tableId = viewModel.orderDetail.value?.table?.table_id ?: ""
                subOrderId = this@ConfirmSubOrderCoroutine.subOrderId
            }
        )
    }
}
