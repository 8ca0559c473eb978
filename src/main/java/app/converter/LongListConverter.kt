package app.converter

import androidx.room.TypeConverter

import com.blankj.utilcode.util.GsonUtils

class LongListConverter: BaseJsonConverter<List<Long>>() {
    @TypeConverter
    fun fromJson(value: String): List<Long> {
        return GsonUtils.fromJson(value, LongListTypeToken().type)
    }

    /**
     * Column value for the DAO: the JSON of the value, or null (SQL NULL) for a null value.
     */
    fun fromLongList(value: List<Long>?): String? = value?.let { toJsonString(it) }

    /**
     * The value read back from a column, or null for a NULL column.
     */
    fun toLongList(value: String?): List<Long>? = value?.let { fromJson(it) }
}
