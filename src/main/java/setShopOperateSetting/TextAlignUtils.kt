/*
 * Text layout for a built-in printer's left-aligned lines: the leading spaces are the line's
 * indent and stay; the trailing ones would only push the line into a wrap, so they go.
 */
package setShopOperateSetting

object TextAlignUtils {

    fun leftAlignText(text: String): String = text.trimEnd()
}
