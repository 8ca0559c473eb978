package com.fensaren.module_checkout.view_model

import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.module_common.utils.ShopUtil

class ParentOrderDetailCoroutine(private val billViewModel: BillViewModel) {
    suspend fun invoke(): Result<OrderDetailModel> {
        val repository = BillViewModel.getOrderRepository(billViewModel)
        val orderIdValue = billViewModel.getOrderIdValue()
        val shopId = ShopUtil.getShopId(billViewModel.getShopRepository())
        // Parent order counterpart of the checkout detail lookup; the third argument is always
        // false.
        return repository.getParentOrderDetail(orderIdValue, shopId, false)
    }
}
