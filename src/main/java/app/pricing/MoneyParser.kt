/*
 * Strips the grouping separator from an amount string, parses the rest as a BigDecimal truncated
 * to a whole Long, and divides it by a power of ten taken from the string length and
 * decimalPosition.
 */
package app.pricing

import app.format.MoneyFormatter
import java.math.BigDecimal
import kotlin.math.pow

/**
 * 货币金额解析工具
 *
 * 去掉金额字符串中的千分位分隔符后，按小数位置换算为 Long 值。
 */
object MoneyParser {

    /**
     * 解析金额字符串
     *
     * @param money 金额字符串（可包含千分位分隔符）
     * @param decimalPosition 小数位数
     * @return 换算后的 Long 值；字符串为空或空白时返回 0
     */
    fun parseAmount(money: String, decimalPosition: Int): Long {
        if (money.isEmpty()) return 0L

        val groupSep = MoneyFormatter.getGroupingSeparator()  // 千分位分隔符
        val priceStr = if (money.contains(groupSep)) {
            money.replace(Regex(Regex.escape(groupSep.toString())), "")
        } else {
            money
        }

        // 小数位置有效时按其换算，否则不缩放
        val decimalIndex = if (decimalPosition >= 0 && decimalPosition < priceStr.length) {
            // With ',' as separator, "1,234" and decimalPosition 2 give "1234" and exponent 4 - 2
            // = 2. The division is then 1234 / 100 = 12.34, truncated to 12.
            priceStr.length - decimalPosition
        } else {
            0
        }

        // This check comes after separator removal, so a string made only of separators also
        // yields 0.
        if (priceStr.isBlank()) return 0L

        // Non-numeric text makes BigDecimal throw NumberFormatException. toLong drops any fraction
        // before the division.
        val bigNumber = BigDecimal(priceStr)
        val dividedBy = bigNumber.toLong()
        return (dividedBy.toDouble() / 10.0.pow(decimalIndex.toDouble())).toLong()
    }
}
