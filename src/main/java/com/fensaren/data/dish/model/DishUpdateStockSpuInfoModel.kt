package com.fensaren.data.dish.model

/**
 * A dish (spu) and the SKUs of it whose stock status changes.
 */
data class DishUpdateStockSpuInfoModel(
    val spu_id: String,
    val sku_ids: List<String?>? = null,
)
