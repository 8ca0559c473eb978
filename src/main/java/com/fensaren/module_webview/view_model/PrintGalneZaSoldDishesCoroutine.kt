/*
 * Passes the shop, date-time and takeout flag to queryGalneZaSoldDishes and returns its Result,
 * whose list wrapper and elements may be null.
 */
package com.fensaren.module_webview.view_model

import com.fensaren.data.change_schedule.model.ProductSkuModel
import com.fensaren.module_common.request.base.BaseListModel

suspend fun printGalneZaSoldDishesCoroutine(
    viewModel: CommonWebViewViewModel,
    shopId: String,
    datetime: String,
    withTakeoutDining: Boolean
): Result<BaseListModel<ProductSkuModel?>?> {
    // The remaining parameters keep their default values
    return viewModel.changeScheduleRepository.queryGalneZaSoldDishes(
        shopId,
        datetime,
        withTakeoutDining
    )
}
