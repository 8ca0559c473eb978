/*
 * Loads the current shop's tables by passing the id from ShopUtil.resolveShopId to
 * tableRepository.getTables and returning that Result unchanged.
 */
package com.fensaren.module_order.common_order

import com.fensaren.module_common.utils.ShopUtil

class LoadTableCoroutine(
    private val model: CommonOrderViewModel
) {
    suspend fun run(): Result<Any?> {
        val table = model.tableRepository
        return table.getTables(ShopUtil.resolveShopId(model.shopRepository))
    }
}
