package app.converter

import androidx.room.TypeConverter

import com.blankj.utilcode.util.GsonUtils
import com.fensaren.export_db.entity.ExtraModel

class ExtraModelListConverter: BaseJsonConverter<List<ExtraModel>>() {
    @TypeConverter
    fun fromJson(value: String): List<ExtraModel> {
        return GsonUtils.fromJson(value, ExtraModelListTypeToken().type)
    }

    /**
     * Column value for the DAO: the JSON of the value, or null (SQL NULL) for a null value.
     */
    fun fromExtraModelList(value: List<ExtraModel>?): String? = value?.let { toJsonString(it) }

    /**
     * The value read back from a column, or null for a NULL column.
     */
    fun toExtraModelList(value: String?): List<ExtraModel>? = value?.let { fromJson(it) }
}
