/*
 * Builds the app's Locale from CountryCodeProvider and reports the current language code, with
 * each code-returning path ending in normalizeLanguage.
 */
package app.utils

import com.blankj.utilcode.util.LanguageUtils
import region.CountryCodeProvider
import java.util.Locale

object LocaleUtil {
	fun getSelectedLocale(): Locale {
		val language: String = CountryCodeProvider.language
		val countryCode: String = CountryCodeProvider.getCountryCode()
		return Locale(language, countryCode)
	}
	// 获取应用设置的语言代码，未设置时返回 follow_system
     fun getSystemLanguageCode(): String {
        val appLocale = LanguageUtils.getAppliedLanguage()
        // normalizeLanguage has no case for "follow_system", so that value comes back unchanged.
        val language = appLocale?.language?.lowercase(Locale.ROOT) ?: "follow_system"
        return normalizeLanguage(language)
    }

	fun getCurrentLanguage(): String {
		// Falls back to LanguageUtils.getAppContextLanguage() when getAppliedLanguage() gives null. If both are null, normalizeLanguage
		// turns the null into "en".
		val locale = LanguageUtils.getAppliedLanguage() ?: LanguageUtils.getAppContextLanguage()
		val language = locale?.language
		return normalizeLanguage(language)
	}

    // 是否是“默认”语言选项的显示文本
    fun isDefaultLanguageValue(value: String): Boolean {
        // The match is exact and case-sensitive, so only these spellings count.
        val defaultLabels = listOf("default", "Default", "Bawaan", "Tetap", "Varsayılan", "Mặc định", "默认")
        return value in defaultLabels
    }
    
    // 将传入语言归一：in 映射为 id，空值映射为 en
	fun normalizeLanguage(language: String?): String {
		val value = language?.lowercase(Locale.ROOT) ?: ""
		if (value == "in") return "id"
		return if (value.isEmpty()) "en" else value
	}

}
