/*
 * Pairs print text with an optional extra string, and picks the Arabic layout when the text
 * contains Arabic or Thai script or the extra string is non-blank.
 */
package app.print

data class ParsePrintValueModel(
    val resultString: String,
    val arStr: String? = null,
) {
    val usesArabicLayout: Boolean
        get() = resultString.containsArabicOrThai() ||
            !arStr.isNullOrBlank() ||
            containsThai(resultString)
}
