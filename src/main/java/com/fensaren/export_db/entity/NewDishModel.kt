/*
 * Dish categories plus a nullable next_update_ttl, which has no default.
 */
package com.fensaren.export_db.entity

data class NewDishModel(
    var items: List<NewDishCategoryEntity> = emptyList(),
    var next_update_ttl: Long?,
)
