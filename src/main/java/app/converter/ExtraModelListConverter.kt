package app.converter

import androidx.room.TypeConverter

import com.blankj.utilcode.util.GsonUtils
import com.fensaren.export_db.entity.ExtraModel

class ExtraModelListConverter: BaseJsonConverter<List<ExtraModel>>() {
    @TypeConverter
    fun fromJson(value: String): List<ExtraModel> {
        return GsonUtils.fromJson(value, ExtraModelListTypeToken().type)
    }
}
