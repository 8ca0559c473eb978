/*
 * A request to change the stock status of dishes (and their SKUs) in a shop, with the status
 * before and after and the reason.
 */
package com.fensaren.data.dish.model

data class DishUpdateStockModel(
    var shop_id: String? = null,
    var spu_list: List<DishUpdateStockSpuInfoModel>? = null,
    var stock_status: String? = null,
    var target_stock_status: String? = null,
    var current_stock_status: String? = null,
    var get_change_reason: String? = null,
)
