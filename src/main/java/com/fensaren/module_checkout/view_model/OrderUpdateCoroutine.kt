/*
 * Sends an update for the view model's current order with the shop id resolved at call time and a
 * false flag, then returns the repository's result unchanged.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_common.utils.ShopUtil
import kotlinx.coroutines.CoroutineScope

internal class OrderUpdateCoroutine(
    private val vm: BillViewModel,
) : suspend (CoroutineScope) -> Result<Any?> {
    override suspend fun invoke(scope: CoroutineScope): Result<Any?> {
        return BillViewModel.orderRepositoryOf(vm)
            .updateOrder(vm.currentOrderId, ShopUtil.resolveShopId(vm.shopRepository), false)
    }
}
