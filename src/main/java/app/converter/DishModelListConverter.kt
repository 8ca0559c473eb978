package app.converter

import androidx.room.TypeConverter

import com.blankj.utilcode.util.GsonUtils
import com.fensaren.export_db.entity.DishModelEntity

class DishModelListConverter: BaseJsonConverter<List<DishModelEntity>>() {
    @TypeConverter
    fun fromJson(value: String): List<DishModelEntity> {
        return GsonUtils.fromJson(value, DishModelListTypeToken().type)
    }

    /**
     * Column value for the DAO: the JSON of the list, or null (SQL NULL) for a null list.
     */
    fun toJson(value: List<DishModelEntity>?): String? = value?.let { toJsonString(it) }
}
