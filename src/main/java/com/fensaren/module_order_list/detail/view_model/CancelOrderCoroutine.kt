/*
 * Reprints after a cancellation: run passes the shop repository, the "cancel_product" key and an
 * OrderPrintModel filled from the detail model, order id and cancel result to
 * ShopUtil.autoPrintOrder, and a null detail model prints nothing.
 */
package com.fensaren.module_order_list.detail.view_model

import com.fensaren.data.order.model.OrderCancelResultModel
import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.module_common.utils.ShopUtil

class CancelOrderCoroutine(
    private val model: OrderDetailModel?,
    private val orderViewModel: OrderOperationViewModel,
    private val orderId: String,
    private val cancelResult: Result<OrderCancelResultModel>
) {
    suspend fun run() {
        model?.apply detail@{
            ShopUtil.autoPrintOrder(
                orderViewModel.shopRepository,
                "cancel_product",
                OrderPrintModel().apply {
                    this.orderId = this@CancelOrderCoroutine.orderId
                    orderType = "in_store"
                    // The detail@ label reads the detail model's orderType, which the print
                    // model's own orderType would otherwise shadow.
                    subType = this@detail.orderType
                    tableId = this@detail.table?.table_id ?: ""
                    extendId = cancelResult.getOrNull()?.foodBackRecordId ?: ""
                })
        }
    }
}
