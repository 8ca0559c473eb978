/*
 * Holds two lists of twelve strings each: locale codes beginning with "system", and upper-case
 * labels listed in the same order.
 */
package locale

object LanguageCodes {
    val languageCodes = arrayListOf(
        "system",
        "en",
        "ms",
        "in",
        "fr",
        "iw",
        "tr",
        "th",
        "km",
        "ar",
        "fa",
        "zh"
    )

    val displayNames = arrayListOf(
        "SYSTEM",
        "EN",
        "MY",
        "ID",
        "FR",
        "IL",
        "TR",
        "TH",
        "KH",
        "AR",
        "IR",
        "ZH"
    )
}
