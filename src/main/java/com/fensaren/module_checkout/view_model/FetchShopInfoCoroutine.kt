/*
 * Loads shop info through ShopUtil from the view model's shop repository and returns whatever that
 * call produces, untyped.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_common.utils.ShopUtil
import kotlinx.coroutines.CoroutineScope

internal class FetchShopInfoCoroutine(
    private val vm: BillViewModel,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return ShopUtil.fetchShopInfo(vm.shopRepository)
    }
}
