package app.converter

import androidx.room.TypeConverter

import com.blankj.utilcode.util.GsonUtils
import com.fensaren.export_db.entity.TaxInfo

class TaxInfoConverter: BaseJsonConverter<TaxInfo>() {
    @TypeConverter
    fun fromJson(value: String): TaxInfo {
        return GsonUtils.fromJson(value, TaxInfoTypeToken().type)
    }
}
