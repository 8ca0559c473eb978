package app.converter

import androidx.room.TypeConverter

import com.blankj.utilcode.util.GsonUtils
import com.fensaren.export_db.entity.TaxInfo

class TaxInfoConverter: BaseJsonConverter<TaxInfo>() {
    @TypeConverter
    fun fromJson(value: String): TaxInfo {
        return GsonUtils.fromJson(value, TaxInfoTypeToken().type)
    }

    /**
     * Column value for the DAO: the JSON of the value, or null (SQL NULL) for a null value.
     */
    fun fromTaxInfo(value: TaxInfo?): String? = value?.let { toJsonString(it) }

    /**
     * The value read back from a column, or null for a NULL column.
     */
    fun toTaxInfo(value: String?): TaxInfo? = value?.let { fromJson(it) }
}
