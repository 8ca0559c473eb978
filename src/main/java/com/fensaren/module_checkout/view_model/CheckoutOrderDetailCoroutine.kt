/*
 * Fetches the checkout order detail for the view model's orderId and the shop id resolved from its
 * shop repository, returning the repository's Result unchanged.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.data.checkout.model.CheckoutOrderDetailModel
import com.fensaren.module_common.utils.ShopUtil

class CheckoutOrderDetailCoroutine(private val billViewModel: BillViewModel) {
    suspend fun invoke(): Result<CheckoutOrderDetailModel> {
        val repository = billViewModel.orderRepository
        val orderIdValue = billViewModel.orderId
        val shopId = ShopUtil.getShopId(billViewModel.shopRepository)
        return repository.getCheckoutOrderDetail(orderIdValue, shopId)
    }
}
