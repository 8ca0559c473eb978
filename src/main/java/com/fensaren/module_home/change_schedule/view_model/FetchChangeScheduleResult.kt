/*
 * Fetches the change schedule for the current shop and returns the repository's Result unchanged.
 */
package com.fensaren.module_home.change_schedule.view_model

import com.fensaren.module_common.utils.ShopUtil

class FetchChangeScheduleResult(private val viewModel: ShiftViewModel) {
    suspend operator fun invoke(): Result<Boolean> = viewModel.changeScheduleRepository.fetchChangeSchedule(
        shopId = ShopUtil.getShopId(viewModel.shopRepository)
    )
}
