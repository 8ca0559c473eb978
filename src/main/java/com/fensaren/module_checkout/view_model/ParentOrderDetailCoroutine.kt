/*
 * Fetches the parent order detail for the current orderId and resolved shop id, with the third
 * argument fixed to false, returning the repository Result as is.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.module_common.utils.ShopUtil

class ParentOrderDetailCoroutine(private val billViewModel: BillViewModel) {
    suspend fun invoke(): Result<OrderDetailModel> {
        val repository = billViewModel.orderRepository
        val orderIdValue = billViewModel.orderId
        val shopId = ShopUtil.getShopId(billViewModel.shopRepository)
        return repository.getParentOrderDetail(orderIdValue, shopId, false)
    }
}
