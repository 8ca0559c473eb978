/*
 * Room table of dish categories keyed by category and shop together; the nullable dish list is
 * stored through NewDishConverter.
 */
package com.fensaren.export_db.entity

import androidx.room.Entity
import androidx.room.TypeConverters
import com.fensaren.export_db.converter.NewDishConverter

@Entity(tableName = "new_dish_category", primaryKeys = ["category_id", "shop_id"])
@TypeConverters(NewDishConverter::class)
data class NewDishCategoryEntity(
    var shop_id: String = "",
    var category_id: String = "",
    var dishes_list: List<DishModelEntity>? = null,
    var name: String = "",
)
