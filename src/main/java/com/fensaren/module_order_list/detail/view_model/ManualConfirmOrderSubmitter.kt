/*
 * Builds a print request for a manually confirmed order from the view model's current order detail
 * and operator, then passes it with the shop repository to ShopUtil.printOrder under the
 * "new_order_manual_confirm" key.
 */
package com.fensaren.module_order_list.detail.view_model

import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.module_common.utils.ShopUtil

/**
 * 提交手动确认订单的打印信息。
 */
internal class ManualConfirmOrderSubmitter(
    private val viewModel: OrderDetailViewModel,
    private val pair: Pair<String, String>
) {
    suspend fun submit() {
        ShopUtil.printOrder(
            viewModel.shopRepository,
            "new_order_manual_confirm",
            OrderPrintModel().apply {
                orderId = viewModel.orderDetail.order_id
                orderType = viewModel.orderDetail.type
                // The pair's second value becomes the sub-type and its first value becomes the
                // sub-order id.
                subType = pair.second
                // The table id is always sent empty here.
                tableId = ""
                subOrderId = pair.first
                operatorId = viewModel.operatorProvider.fetchOperatorId()
                orderSource = viewModel.orderDetail.origin
            }
        )
    }
}
