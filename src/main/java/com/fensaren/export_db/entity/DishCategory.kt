package com.fensaren.export_db.entity

/**
 * A menu category a dish is in.
 */
data class DishCategory(
    var id: String = "",
    var name: String? = null,
)
