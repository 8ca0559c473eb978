package com.fensaren.export_db.entity

/**
 * One pizza size and the SKU that sells it.
 */
data class PizzaSizeGroupItem(
    val size_id: String? = null,
    val name: String? = null,
    val sku: SkuModel? = null,
    val max_topping_capacity: Int? = null,
)
