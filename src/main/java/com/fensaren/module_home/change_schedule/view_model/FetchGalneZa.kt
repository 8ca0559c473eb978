/*
 * Loads the GalneZa detail for the current shop through the change-schedule repository and passes
 * the Result, whose model may be null, straight through.
 */
package com.fensaren.module_home.change_schedule.view_model

import com.fensaren.data.change_schedule.model.GalneZaModel
import com.fensaren.module_common.utils.ShopUtil

class FetchGalneZa(private val viewModel: ShiftViewModel) {
    suspend operator fun invoke(): Result<GalneZaModel?> = viewModel.changeScheduleRepository.getGalneZaDetail(
        shopId = ShopUtil.getShopId(viewModel.shopRepository)
    )
}
