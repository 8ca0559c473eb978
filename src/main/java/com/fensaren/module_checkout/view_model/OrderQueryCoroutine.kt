/*
 * Queries the view model's current order, using the shop id resolved at call time, and returns the
 * repository's result unchanged.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_common.utils.ShopUtil
import kotlinx.coroutines.CoroutineScope

internal class OrderQueryCoroutine(
    private val vm: BillViewModel,
) : suspend (CoroutineScope) -> Result<Any?> {
    override suspend fun invoke(scope: CoroutineScope): Result<Any?> {
        return BillViewModel.orderRepositoryOf(vm)
            .queryOrder(vm.currentOrderId, ShopUtil.resolveShopId(vm.shopRepository))
    }
}
