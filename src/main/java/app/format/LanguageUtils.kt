/*
 * Helpers for localized Default labels and for the app's current language code.
 */
package app.format

object LanguageUtils {

    fun isDefaultLabel(label: String): Boolean {
        val list = listOf("Default", "Bawaan", "Tetap", "Varsayılan", "Mặc định", "默认")
        return list.contains(label)
    }

    /** 获取当前本地化语言 (e.g. zh) */
    fun getAppLanguage(): String {
        // Keeps only the part before the first hyphen, so zh-CN gives zh.
        return com.blankj.utilcode.util.LanguageUtils.getAppContextLanguage().toLanguageTag().split("-").firstOrNull() ?: "en"
    }

}
