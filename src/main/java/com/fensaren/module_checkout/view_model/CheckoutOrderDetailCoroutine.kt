package com.fensaren.module_checkout.view_model

import com.fensaren.data.checkout.model.CheckoutOrderDetailModel
import com.fensaren.module_common.utils.ShopUtil

class CheckoutOrderDetailCoroutine(private val billViewModel: BillViewModel) {
    /**
     * Order id and shop id are read on each call, so every invoke uses current values.
     */
    suspend fun invoke(): Result<CheckoutOrderDetailModel> {
        val repository = BillViewModel.getOrderRepository(billViewModel)
        val orderIdValue = billViewModel.getOrderIdValue()
        val shopId = ShopUtil.getShopId(billViewModel.getShopRepository())
        return repository.getCheckoutOrderDetail(orderIdValue, shopId)
    }
}
