package com.fensaren.module_home.change_schedule.view_model

import com.fensaren.data.change_schedule.model.GalneZaModel
import app.common.util.ShopUtil

class FetchGalneZa(private val viewModel: ShiftViewModel) {
    /**
     * Failures come back inside the Result. This wrapper adds no handling of its own.
     */
    suspend operator fun invoke(): Result<GalneZaModel> = viewModel.changeScheduleRepository.fetchGalneZa(
        shopId = ShopUtil.getShopId(viewModel.shopRepository)
    )
}
