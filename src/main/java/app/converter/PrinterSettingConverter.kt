/*
 * Converts PrinterSetting to and from JSON for Room; reading uses the plain class, since no
 * generic token is needed.
 */
package app.converter

import androidx.room.TypeConverter

import com.blankj.utilcode.util.GsonUtils
import com.fensaren.export_db.entity.PrinterSetting

class PrinterSettingConverter: BaseJsonConverter<PrinterSetting>() {
    @TypeConverter
    fun fromJson(value: String): PrinterSetting {
        return GsonUtils.fromJson(value, PrinterSetting::class.java)
    }
}
