package app.converter

import androidx.room.TypeConverter

import com.blankj.utilcode.util.GsonUtils

class StringListConverter: BaseJsonConverter<List<String>>() {
    @TypeConverter
    fun fromJson(value: String): List<String> {
        return GsonUtils.fromJson(value, StringListTypeToken().type)
    }

    /**
     * Column value for the DAO: the JSON of the value, or null (SQL NULL) for a null value.
     */
    fun fromStringList(value: List<String>?): String? = value?.let { toJsonString(it) }

    /**
     * The value read back from a column, or null for a NULL column.
     */
    fun toStringList(value: String?): List<String>? = value?.let { fromJson(it) }
}
