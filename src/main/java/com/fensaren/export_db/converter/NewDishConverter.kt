/*
 * Room converter of a category's dish list, stored as one JSON column; also parses the dish list
 * that the dish sync downloads in chunks.
 */
package com.fensaren.export_db.converter

import androidx.room.TypeConverter
import app.converter.DishModelListTypeToken
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.export_db.entity.DishModelEntity

class NewDishConverter {
    /**
     * The dishes in a JSON array, or null for null or blank input.
     */
    @TypeConverter
    fun toDishList(value: String?): List<DishModelEntity>? {
        if (value.isNullOrBlank()) return null
        return GsonUtils.fromJson<List<DishModelEntity>>(value, DishModelListTypeToken().type)
    }

    @TypeConverter
    fun fromDishList(list: List<DishModelEntity>?): String? = list?.let { GsonUtils.toJson(it) }
}
