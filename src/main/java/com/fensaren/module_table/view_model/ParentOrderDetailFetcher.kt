/*
 * Fetches a parent order's detail for the current shop through the view model's order repository
 * and returns the repository's Result unchanged, with the third argument fixed to false.
 */
package com.fensaren.module_table.view_model

import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.data.order.model.detail_v2.OrderDetailModel

internal class ParentOrderDetailFetcher(
    private val viewModel: TableViewModel,
    private val orderId: String,
) {
    suspend operator fun invoke(): Result<OrderDetailModel> {
        return viewModel.orderRepository.getParentOrderDetail(
            orderId,
            ShopUtil.getShopId(viewModel.shopRepository),
            false,
        )
    }
}
