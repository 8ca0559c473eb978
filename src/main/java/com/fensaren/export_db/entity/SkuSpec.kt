package com.fensaren.export_db.entity

/**
 * The specification a SKU stands for (e.g. Large) and whether it is the dish's default.
 */
data class SkuSpec(
    var id: String? = null,
    var name: String? = null,
    var is_default: Boolean = false,
)
