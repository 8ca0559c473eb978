/*
 * Builds a Locale from the configured language and region codes, and matches strings exactly
 * against a fixed list of default labels.
 */
package app.common.util

import app.format.AppConfig
import java.util.Locale

object LocaleHelper {
    fun getLocale(): Locale {
        return Locale(AppConfig.getLocale(), AppConfig.getRegionCode())
    }
    fun isDefaultLabel(value: String): Boolean {
        val defaultLabels = listOf("Default", "Bawaan", "Tetap", "Varsayılan","Mặc định","默认")
        return value in defaultLabels
    }
}
