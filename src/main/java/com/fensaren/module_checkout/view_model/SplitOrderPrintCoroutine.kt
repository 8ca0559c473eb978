/*
 * Asks ShopUtil to auto-print the current order for checkout, building the print request from the
 * bill's order detail and checkout result.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.data.checkout.model.BillCheckoutResultModel
import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.module_common.utils.ShopUtil

class SplitOrderPrintCoroutine(
    private val model: BillViewModel,
    private val checkout: BillCheckoutResultModel
) {
    suspend operator fun invoke() {
        ShopUtil.autoPrintOrder(
            model.shopRepository,
            "checkout",
            OrderPrintModel().apply {
                // Missing order detail fields become empty strings rather than null.
                orderId = model.orderDetail?.orderId.orEmpty()
                orderType = "in_store"
                // Taken on this POS, as the in-store orders it places.
                orderSource = "merchant"
                tableId = model.orderDetail?.table?.table_id.orEmpty()
                extendId = checkout.checkoutRecordId.orEmpty()
                // Only the first sub-order's id is used; with no sub-orders it is empty.
                labelExtendId = model.orderDetail?.subOrders?.firstOrNull()?.id.orEmpty()
            }
        )
    }
}
