/*
 * Finds text holding "blank" characters that a receipt printer's text mode cannot print as they
 * look: spaces other than the plain and the ideographic space (no-break, en, em, thin spaces...)
 * and invisible format characters (zero-width spaces and joiners, direction marks, BOM). The code
 * pages print these as '?' or nothing, so such receipts are printed as a bitmap instead. Plain
 * spaces, as in the blank lines of a receipt, don't count.
 */
package setShopOperateSetting

object BlankTextChecker {

    fun isBlankText(text: String?): Boolean {
        if (text.isNullOrEmpty()) return false
        return text.any { c ->
            val type = Character.getType(c)
            (type == Character.SPACE_SEPARATOR.toInt() && c != ' ' && c != '\u3000') ||
                type == Character.FORMAT.toInt()
        }
    }
}
