/*
 * Suspending loader returning the extra-needing list for the current shop from DataCacheUtil as a
 * Result.
 */
package com.fensaren.module_order.common.view_model

import com.fensaren.module_common.utils.ShopUtil
import app.print2.DataCacheUtil
import com.fensaren.export_db.entity.ExtraModel

internal class ExtraNeedingResultLoader(private val model: OrderBaseViewModel, private val forceUpdate: Boolean) {
    suspend operator fun invoke():
        Result<List<ExtraModel>>
    {
        val dcu = DataCacheUtil
        val repo = model.dishRepository
        // The shop id comes from the shop repository, and forceUpdate is passed through unchanged.
        val shopId = ShopUtil.getShopId(model.shopRepository)
        return dcu.getExtraNeedingList(repo, shopId, forceUpdate)
    }
}
