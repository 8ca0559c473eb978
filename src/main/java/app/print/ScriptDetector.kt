/*
 * Regex helpers that report whether a string contains Arabic or Thai characters anywhere in it.
 */
package app.print

// 扩展版阿拉伯语 Unicode 范围
@JvmField
val ARABIC_PATTERN = "[\\u0600-\\u06FF\\u0750-\\u077F\\u08A0-\\u08FF\\uFB50-\\uFDFF\\uFE70-\\uFEFF]".toRegex()

// 泰语单独判断
fun containsThai(input: String): Boolean = Regex("[\\u0E00-\\u0E7F]+").containsMatchIn(input)

// 综合检测：阿拉伯语或泰语
fun String.containsArabicOrThai(): Boolean {
    // A single matching character of either script is enough, and an empty string returns false.
    return ARABIC_PATTERN.containsMatchIn(this) || containsThai(this)
}
