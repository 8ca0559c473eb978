/*
 * Requests the GalneZa sold-dishes list for the current shop, returning the repository's Result
 * with a possibly null page of ProductSkuModel.
 */
package com.fensaren.module_home.change_schedule.view_model

import com.fensaren.data.change_schedule.model.ProductSkuModel
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.module_common.utils.ShopUtil

class FetchSoldDishesList(private val viewModel: ShiftViewModel) {
    suspend operator fun invoke(): Result<BaseListModel<ProductSkuModel>?> = viewModel.changeScheduleRepository.galneZaSoldDishesList(
            shopId = ShopUtil.getShopId(viewModel.shopRepository)
        )
}
