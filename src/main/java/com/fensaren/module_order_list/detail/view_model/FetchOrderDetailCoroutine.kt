/*
 * Fetches the V4 detail of one order as a suspend function value, asking the view model's order
 * repository for the record id under the current shop id.
 */
package com.fensaren.module_order_list.detail.view_model

import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import kotlinx.coroutines.CoroutineScope
import com.fensaren.module_common.utils.ShopUtil

internal class FetchOrderDetailCoroutine(
    private val viewModel: OrderOperationViewModel,
    private val recordId: String
) : suspend (CoroutineScope) -> Result<OrderDetailV4> {

    override suspend fun invoke(scope: CoroutineScope): Result<OrderDetailV4> {
        // The scope argument is unused, and the shop id is read on each call.
        return viewModel.orderRepository.getOrderDetailByOrderIdV4(
            recordId,
            ShopUtil.getShopId(viewModel.shopRepository)
        )
    }
}
