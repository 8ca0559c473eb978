package app.common.util

import androidx.compose.runtime.mutableStateOf
import com.fensaren.module_common.utils.PriceStrCurrencySymbolEnum
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.pow

/**
 * 价格全局信息
 */
object PriceFormatter {

    /*
    * 货币代码，用于查找对应的货币符号
    * */
    var currencySymbol: String = ""

    /*默认小数位*/
    var defaultDecimalPlaces = 2

    /*是否前置符号，默认符号在后面 */
    var symbolPrefix = false

    /*
    * 小数点符号
    * */
    var decimalSeparator = "."

    /*
    * 千位符号，和decimalSeparator点号相对应
    * */
    var groupingSeparator = ","
    var groupingSize: Int = 3

    /*
* 精度，金额以 金额*10^accuracyExponent 的整数表示
* */
    var accuracyExponent: Int = 2

    /*支持的货币列表*/
    var supportedCurrencies = listOf<String>()

    /*最大输入长度*/
    const val maxPriceLength = 8

    // 价格格式化
    var refreshState = mutableStateOf(false)

    /**
     * 精度乘数
     */
    val accuracyMultiplier get() = if (accuracyExponent > 0) 10.0.pow(accuracyExponent) else 1.0

    /**
     * 精度乘数
     */
    val accuracyMultiplierBigDecimal get() = BigDecimal((if (accuracyExponent > 0) 10.0.pow(accuracyExponent) else 1.0).toString())

    /**
     * 精度小数位
     */
    val accuracyZeroPattern get() = if (accuracyExponent > 0) "0".repeat(accuracyExponent) else ""

    /**
     * 币种样式
     */
    val currencySign: String
        get() = PriceStrCurrencySymbolEnum.findSymbolByCurrency(currencySymbol)


    /**
     * 1.通用格式化金额，用于本地的货币符号+金额
     * @param amount 乘以 10^accuracyExponent 后的金额
     * @param pattern 格式化 pattern，为空时使用默认 pattern
     */
    fun formatWithCurrency(
        amount: Long,
        pattern: String? = null,
    ): String {

        // When no pattern is given, the default is always fixed-width: 2 decimal places give
        // "#,##0.00".
        val finalPattern = pattern ?: buildPattern(true, defaultDecimalPlaces)

        val formatter = DecimalFormat()
        // The symbols start from Locale.US and zeroDigit is set to '0', so the device locale
        // cannot change the digits. Only the two separators come from the fields.
        val decimalFormatSymbols = DecimalFormatSymbols(Locale.US)
        decimalFormatSymbols.zeroDigit = '0'
        // Only the first character of each separator is used, and an empty separator string throws
        // here.
        decimalFormatSymbols.decimalSeparator = decimalSeparator.first()
        decimalFormatSymbols.groupingSeparator = groupingSeparator.first()
        formatter.decimalFormatSymbols = decimalFormatSymbols
        formatter.applyPattern(finalPattern)
        // amount is a scaled integer. With accuracyExponent 2, 1234567 becomes 12345.67 and prints
        // "12,345.67". The division is in Double, so values above 2^53 can lose precision.
        val formattedAmount = formatter.format(amount / accuracyMultiplier)

        val sign = PriceStrCurrencySymbolEnum.findSymbolByCurrency(currencySymbol)
        // When no symbol is found, the currency code is printed, then a space, then the amount.
        return if (sign.isEmpty()) {
            "$currencySymbol ${formattedAmount}"
        } else {
            // A symbol that starts with a space goes after the amount. Any other symbol goes
            // before it.
            if (sign.startsWith(' ')) "$formattedAmount$sign"
            else "$sign$formattedAmount"
        }
    }

    /**
     * 将字符串形式的金额格式化为带货币符号的金额，无法转换时返回空字符串
     */
    fun formatMoneyString(amountString: String): String {
        return try {
            amountString.toLongOrNull()?.let { formatWithCurrency(amount = it) } ?: ""
        } catch (e: NumberFormatException) {
            println("toLong: Conversion failed with exception")
            ""
        }
    }

    /**
     * 只返回金额，不返回货币属性, 这个方法使用固定小数位数
     */
    fun formatAmount(
        amount: Long,
        solid: Boolean = true
    ): String {
        val pattern = buildPattern(solid, defaultDecimalPlaces)
        val formatter = DecimalFormat()
        val decimalFormatSymbols = DecimalFormatSymbols(Locale.US)
        decimalFormatSymbols.zeroDigit = '0'
        decimalFormatSymbols.decimalSeparator = decimalSeparator.first()
        decimalFormatSymbols.groupingSeparator = groupingSeparator.first()
        formatter.decimalFormatSymbols = decimalFormatSymbols
        formatter.applyPattern(pattern)
        return formatter.format(amount / accuracyMultiplier)
    }

    fun formatNumber(
        number: Double,
        decimalPlaces: Int = defaultDecimalPlaces,
        solid: Boolean = false
    ): String {
        val pattern = buildPattern(solid, decimalPlaces)
        val formatter = DecimalFormat()
        val decimalFormatSymbols = DecimalFormatSymbols(Locale.US)
        decimalFormatSymbols.zeroDigit = '0'
        decimalFormatSymbols.decimalSeparator = decimalSeparator.first()
        decimalFormatSymbols.groupingSeparator = this.groupingSeparator.first()
        formatter.decimalFormatSymbols = decimalFormatSymbols
        formatter.applyPattern(pattern)
        return formatter.format(number)
    }

    /**
     *   将 separatorNumber 解析为number
     *   separatorNumber里面可以包含小数点、千位号，按当前的 decimalSeparator 和 groupingSeparator 解析，
     *   解析失败时返回 0.0
     */
    fun parseNumber(
        separatorNumber: String,
        decimalPlaces: Int = defaultDecimalPlaces,
        solid: Boolean = false
    ): Number {
        return try {
            val pattern = buildPattern(solid, decimalPlaces)
            val decimalFormatSymbols = DecimalFormatSymbols(Locale.US)
            decimalFormatSymbols.zeroDigit = '0'
            decimalFormatSymbols.decimalSeparator = decimalSeparator.first()
            decimalFormatSymbols.groupingSeparator = groupingSeparator.first()
            val decimalFormat = DecimalFormat(pattern, decimalFormatSymbols)
            // Returns a Long for whole values and a Double otherwise. Parsing stops at the first
            // character it cannot read, so "12abc" gives 12. Text that cannot be read at all gives
            // 0.0, the same as "0".
            decimalFormat.parse(separatorNumber) ?: 0.0
        } catch (e: Exception) {
            0.0
        }
    }

    /**
     * 统一构建认格式化pattern
     */
    fun buildPattern(
        solid: Boolean = true,
        decimalPlaces: Int = defaultDecimalPlaces
    ): String {
        val patternBuilder = StringBuilder()
        // solid with 2 places gives "#,##0.00". Otherwise it gives "#,##0.##", which drops
        // trailing zeros. A decimalPlaces of 0 or less gives "#,##0".
        patternBuilder.append("#,##0")
        if (decimalPlaces > 0) {
            patternBuilder.append(".")
            for (i in 0 until decimalPlaces) {
                if (solid) {
                    patternBuilder.append("0")
                } else {
                    patternBuilder.append("#")
                }
            }
        }
        return patternBuilder.toString()
    }

    fun isSpecialCurrencyCountry(): Boolean {
        // The last character of the code is dropped, so "MYR" is checked as "MY".
        val country = PriceFormatter.currencySymbol.dropLast(1)
        return listOf("ID", "MY", "PH", "TR").contains(country)

    }

    /** [amount] (in minor units) with the currency sign, as [formatWithCurrency]. */
    fun format(amount: Long): String = formatWithCurrency(amount)

    /** [amount] (in minor units) with the currency sign, as [formatWithCurrency]. */
    fun formatCurrency(amount: Long): String = formatWithCurrency(amount)

    /** [amount] (in minor units) as a plain number with the shop's separators, as [formatAmount]. */
    fun formatNumber(amount: Long): String = formatAmount(amount)

    /** The decimal separator character in use. */
    fun decimalSeparator(): Char = decimalSeparator.first()

    /** The grouping (thousands) separator character in use. */
    fun groupingSeparator(): Char = groupingSeparator.first()

    /**
     * Text written with the shop's separators (such as "1,234.50") to minor units (123450 with an
     * accuracy exponent of 2); unreadable text gives 0.
     */
    fun parseToCents(text: String): Long =
        BigDecimal(parseNumber(text, accuracyExponent).toString())
            .multiply(accuracyMultiplierBigDecimal)
            .setScale(0, RoundingMode.HALF_UP)
            .toLong()

    /**
     * An amount as a terminal or API sends it, reduced to a plain number: currency signs, letters
     * and spaces dropped; a comma standing as the only separator before 1-2 final digits ("12,50")
     * is read as the decimal point.
     */
    fun normalize(raw: String): String {
        val kept = raw.trim().filter { it.isDigit() || it == '.' || it == ',' || it == '-' }
        return if (!kept.contains('.') && Regex(",\\d{1,2}$").containsMatchIn(kept)) {
            val lastComma = kept.lastIndexOf(',')
            kept.substring(0, lastComma).replace(",", "") + "." + kept.substring(lastComma + 1)
        } else {
            kept
        }
    }

    /** A plain decimal number ("12.34") times [factor] (100.0), rounded half up; throws on bad text. */
    fun toMinorUnits(number: String, factor: Double): Long =
        BigDecimal(number.trim())
            .multiply(BigDecimal(factor.toString()))
            .setScale(0, RoundingMode.HALF_UP)
            .longValueExact()
}
