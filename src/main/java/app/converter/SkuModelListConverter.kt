package app.converter

import androidx.room.TypeConverter

import com.blankj.utilcode.util.GsonUtils
import com.fensaren.export_db.entity.SkuModel

class SkuModelListConverter: BaseJsonConverter<List<SkuModel>>() {
    @TypeConverter
    fun fromJson(value: String): List<SkuModel> {
        return GsonUtils.fromJson(value, SkuModelListTypeToken().type)
    }
}
