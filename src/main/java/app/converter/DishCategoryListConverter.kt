package app.converter

import androidx.room.TypeConverter

import com.blankj.utilcode.util.GsonUtils
import com.fensaren.export_db.entity.DishCategory

class DishCategoryListConverter: BaseJsonConverter<List<DishCategory>>() {
    @TypeConverter
    fun fromJson(value: String): List<DishCategory> {
        return GsonUtils.fromJson(value, DishCategoryListTypeToken().type)
    }
}
