package app.converter

import androidx.room.TypeConverter

import com.blankj.utilcode.util.GsonUtils
import com.fensaren.export_db.entity.DishCategory

class DishCategoryListConverter: BaseJsonConverter<List<DishCategory>>() {
    @TypeConverter
    fun fromJson(value: String): List<DishCategory> {
        return GsonUtils.fromJson(value, DishCategoryListTypeToken().type)
    }

    /**
     * Column value for the DAO: the JSON of the value, or null (SQL NULL) for a null value.
     */
    fun fromDishCategoryList(value: List<DishCategory>?): String? = value?.let { toJsonString(it) }

    /**
     * The value read back from a column, or null for a NULL column.
     */
    fun toDishCategoryList(value: String?): List<DishCategory>? = value?.let { fromJson(it) }
}
