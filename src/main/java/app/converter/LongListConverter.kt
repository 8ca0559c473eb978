package app.converter

import androidx.room.TypeConverter

import com.blankj.utilcode.util.GsonUtils

class LongListConverter: BaseJsonConverter<List<Long>>() {
    @TypeConverter
    fun fromJson(value: String): List<Long> {
        return GsonUtils.fromJson(value, LongListTypeToken().type)
    }
}
