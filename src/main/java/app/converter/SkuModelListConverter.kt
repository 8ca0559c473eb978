package app.converter

import androidx.room.TypeConverter

import com.blankj.utilcode.util.GsonUtils
import com.fensaren.export_db.entity.SkuModel

class SkuModelListConverter: BaseJsonConverter<List<SkuModel>>() {
    @TypeConverter
    fun fromJson(value: String): List<SkuModel> {
        return GsonUtils.fromJson(value, SkuModelListTypeToken().type)
    }

    /**
     * Column value for the DAO: the JSON of the value, or null (SQL NULL) for a null value.
     */
    fun fromSkuModelList(value: List<SkuModel>?): String? = value?.let { toJsonString(it) }

    /**
     * The value read back from a column, or null for a NULL column.
     */
    fun toSkuModelList(value: String?): List<SkuModel>? = value?.let { fromJson(it) }
}
