package app.converter

import androidx.room.TypeConverter

import com.blankj.utilcode.util.GsonUtils

class StringListConverter: BaseJsonConverter<List<String>>() {
    @TypeConverter
    fun fromJson(value: String): List<String> {
        return GsonUtils.fromJson(value, StringListTypeToken().type)
    }
}
