/*
 * Builds an in-store print request for the view model's current order and hands it to
 * ShopUtil.autoPrintOrder under the cancel_product key.
 */
package com.fensaren.module_order.orderDetail

import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.data.table.model.DishRefundResultModel
import com.fensaren.module_common.utils.ShopUtil

/**
 * Prints the "cancel product" receipt after a dish has been refunded/cancelled.
 */
class CancelProductCoroutine(
    private val viewModel: OrderDetailViewModel,
    private val data: DishRefundResultModel?
) {

    suspend fun invoke() {
        ShopUtil.autoPrintOrder(
            viewModel.shopRepository,
            "cancel_product",
            OrderPrintModel().apply {
                orderId = viewModel.orderId.value
                orderType = "in_store"
                subType = viewModel.orderTypeState.value
                tableId = viewModel.tableId
                // When data is null, extendId becomes an empty string, so the request carries no
                // refund record id.
                extendId = data?.dishRefundRecordId ?: ""
            }
        )
    }
}
