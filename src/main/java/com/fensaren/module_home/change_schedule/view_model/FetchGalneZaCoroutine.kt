/*
 * Resolves the current shop id through ShopUtil and returns the repository's GalneZa detail Result
 * unchanged; a success may carry null.
 */
package com.fensaren.module_home.change_schedule.view_model

import com.fensaren.data.change_schedule.model.GalneZaModel
import com.fensaren.module_common.utils.ShopUtil

/**
 * 加载轮结算信息。
 */
class FetchGalneZaCoroutine(private val model: ShiftViewModel) {
    suspend operator fun invoke(): Result<GalneZaModel?> {
        val storeId = ShopUtil.getShopId(model.getShopRepository())
        return model.getChangeScheduleRepository().getGalneZaDetail(storeId)
    }
}
