package com.fensaren.data.change_schedule.model

/**
 * One category sold in a shift: how many dishes and how much.
 */
data class ProductCategoryModel(
    var category_id: String? = null,
    var category_name: String? = null,
    var name: String? = null,
    var sales_quantity: Int? = null,
    var sales_amount: Long? = null,
)
