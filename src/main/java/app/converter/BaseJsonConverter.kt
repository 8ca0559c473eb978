/*
 * Gives subclasses a Room converter that writes any value as Gson JSON.
 */
package app.converter

import androidx.room.TypeConverter

import com.blankj.utilcode.util.GsonUtils

abstract class BaseJsonConverter<T> {
    @TypeConverter
    fun toJsonString(obj: T):String {
        return GsonUtils.toJson(obj)
    }
}
