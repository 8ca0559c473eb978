/*
 * Keeps one shared money-format setup and turns amounts stored as whole Long units into text and
 * back. A stored amount is divided by scale, which is 10 raised to amountStorageAccuracyExponent,
 * and then printed with a DecimalFormat. That format uses a pattern from buildPattern and
 * Locale.US digits, with the configured separators swapped in. formatCurrency adds the symbol
 * found for the currency code, and formatWithCustomSymbol adds a symbol the caller passes in.
 * toStorageLong and roundAmount work the other way and return stored units. All state lives in
 * vars that only setConfig changes, so the defaults apply until setConfig is called.
 */
package app.format

import com.fensaren.module_common.utils.PriceStrCurrencySymbolEnum
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Currency
import java.util.Locale
import kotlin.math.pow

/**
 * 金额格式化工具类
 */
object MoneyFormatter {

    /**
     * Currency code that is looked up through PriceStrCurrencySymbolEnum; it stays empty until
     * setConfig is called.
     */
    private var currency: String = ""
    var decimalSeparator: Char = '.'
        private set
    private var groupingSeparator: Char = ','
    /**
     * Default number of fraction digits for printing and for roundAmount.
     */
    var decimalPlaces: Int = 2
        private set
    /**
     * setConfig never assigns this, so it stays 3 and can only be read through getRoundingDigits.
     */
    private var roundingDigits: Int = 3
    /**
     * Sets the storage scale: with 2, a stored 12345 stands for 123.45.
     */
    private var amountStorageAccuracyExponent: Int = 2 // 金额精确度
    private var tipsEnable: Boolean = false // 小费功能是否启用
    private var tipsRatios: List<String> = listOf() // 可配置的小费比例百分比
    private var locale: Locale? = null
    /**
     * Prints at most three fraction digits, drops trailing zeros and adds no grouping; it uses the
     * default locale's symbols, not the configured separators.
     */
    private var hideTailZeroFormat = DecimalFormat("#.###")

    fun toStorageLong(amountStr: String, scale: Double): Long {
        // The multiplication is done with BigDecimal so that binary double error does not change
        // the result, and toLong drops any fraction toward zero. For example, "123.45" times
        // "100.0" gives 12345. A string that is not a number throws NumberFormatException.
        return amountStr.toBigDecimal().multiply(scale.toString().toBigDecimal()).toLong()
    }

    fun formatCurrency(
        moneyAmount: Long,
        decimalPlacesNum: Int = decimalPlaces
    ): String {
        val presetCurrency = PriceStrCurrencySymbolEnum.findSymbolByCurrency(currency)
        val pattern = buildPattern(decimalPlacesNum) // 动态生成格式模式
        
        // 确保使用标准数字符号而不是本地化符号
        val symbols = DecimalFormatSymbols(Locale.US).apply {
            zeroDigit = '0'  // 确保使用标准数字符号
            decimalSeparator = this@MoneyFormatter.decimalSeparator
            groupingSeparator = this@MoneyFormatter.groupingSeparator
        }
        
        // A Long divided by a Double gives a Double, so 123456 / 100.0 is 1234.56, which prints as
        // "1,234.56" with the default separators.
        val formattedPrice = DecimalFormat(pattern, symbols).format(moneyAmount / scale)
        return if (presetCurrency.isEmpty()) {
            // 未匹配到符号时，**拼接原始货币码**（而非空字符串）
            "${currency} $formattedPrice"
        } else if (presetCurrency.startsWith(' ')) {
            // 符号以空格开头：价格 + 符号
            "$formattedPrice$presetCurrency"
        } else {
            // 其他情况：符号 + 价格
            "$presetCurrency$formattedPrice"
        }
    }

    fun formatWithCustomSymbol(
        moneyAmount: Long,
        decimalPlacesNum: Int = decimalPlaces,
        hideTailZero: Boolean = false,
        customCurrencySymbol: String,
        mathSymbol: String = ""
    ): String {
        // A blank symbol also drops the trailing space, so the result then starts with mathSymbol.
        val currencySymbol = if (customCurrencySymbol.isBlank()) {
            ""
        } else {
            customCurrencySymbol + " "
        }
        val formattedPrice = formatAmount(moneyAmount, decimalPlacesNum, hideTailZero)
        // For example, 150 with "$" and "-" gives "$ -1.50".
        return "${currencySymbol}${mathSymbol}${formattedPrice}"
    }

    /**
     * An amount in minor units (null counts as 0) as a printed money text: the custom symbol, then
     * prefix (a sign such as "-"), then the amount, as formatWithCustomSymbol lays them out.
     */
    fun Number?.toMoney(customCurrencySymbol: String, prefix: String = ""): String {
        // toLong drops any fraction, so 12.9 becomes 12 stored units. As a member extension, this
        // can only be called inside a MoneyFormatter scope.
        return formatWithCustomSymbol(this?.toLong() ?: 0L, customCurrencySymbol = customCurrencySymbol, mathSymbol = prefix)
    }

    fun formatAmount(
        moneyAmount: Long,
        decimalPlacesNum: Int = decimalPlaces,
        hideTailZero: Boolean = false
    ): String {
        // With hideTailZero, fraction digits become optional, so 120 prints as "1.2" and 100 as
        // "1".
        val pattern = buildPattern(decimalPlacesNum, hideTailZero)
        
        // 确保使用标准数字符号
        val symbols = DecimalFormatSymbols(Locale.US).apply {
            zeroDigit = '0'  // 确保使用标准数字符号
            decimalSeparator = this@MoneyFormatter.decimalSeparator
            groupingSeparator = this@MoneyFormatter.groupingSeparator
        }
        
        return DecimalFormat(pattern, symbols).format(moneyAmount / scale)
    }


    fun formatDouble(
        number: Double,
        decimalPlacesNum: Int = decimalPlaces,
        zeroPadding: Boolean = false
    ): String {
        val specificLocale = Locale.US // 确保使用正确的本地化设置
        // Unlike formatAmount, the number is used as given and is not divided by scale.
        val pattern = buildPattern(decimalPlacesNum) // 动态生成格式模式
        
        // 创建自定义NumberFormat来避免本地化问题
        val formatter = java.text.NumberFormat.getNumberInstance(specificLocale)
        val decimalFormatSymbols = java.text.DecimalFormatSymbols(specificLocale).apply {
            zeroDigit = '0'  // 强制使用标准数字符号
            decimalSeparator = this@MoneyFormatter.decimalSeparator
            groupingSeparator = this@MoneyFormatter.groupingSeparator
        }
        
        // 创建自定义的DecimalFormat
        val customFormat = formatter as java.text.DecimalFormat
        customFormat.decimalFormatSymbols = decimalFormatSymbols
        customFormat.applyPattern(pattern)
        
        // 使用自定义格式化
        val formattedNumber = customFormat.format(number)
        
        // 如果需要零填充，补足小数位
        val finalResult = if (zeroPadding) {
            val decimalIndex = formattedNumber.indexOf(decimalSeparator)
            // Counts the characters after the decimal separator; for example, "1,234.5" has 1 and
            // is padded to "1,234.50" when 2 digits are asked for.
            val currentDecimalPlaces = if (decimalIndex == -1) 0 else formattedNumber.length - decimalIndex - 1
            if (currentDecimalPlaces < decimalPlacesNum) {
                if (formattedNumber.contains(decimalSeparator)) {
                    formattedNumber + "0".repeat(decimalPlacesNum - currentDecimalPlaces)
                } else {
                    "${formattedNumber}${decimalSeparator}${"0".repeat(decimalPlacesNum - currentDecimalPlaces)}"
                }
            } else {
                formattedNumber
            }
        } else {
            formattedNumber
        }
        
        return finalResult
    }

    fun getScaleBigDecimal(): BigDecimal {
        // 防止 amountStorageAccuracyExponent < 0 的情况（虽然预期不为负）
        val scaleValue = if (amountStorageAccuracyExponent > 0) {
            10.0.pow(amountStorageAccuracyExponent.toDouble())
        } else {
            1.0
        }

        // Built from the Double's string, for example "100.0", so the BigDecimal holds that exact
        // decimal value.
        return BigDecimal(scaleValue.toString())
    }

    /**
     * Computed again on each read, so it follows the latest setConfig; an exponent of 0 or below
     * gives 1.0.
     */
    val scale: Double
        get() = if (amountStorageAccuracyExponent > 0) {
            10.0.pow(amountStorageAccuracyExponent.toDouble())
        } else {
            1.0
        }

    fun getCurrency(): String = currency

    fun getCurrencySymbolTrimmed(): String {
        val symbol = PriceStrCurrencySymbolEnum.findSymbolByCurrency(currency)
        // Removes all whitespace, including the leading space that formatCurrency uses to put the
        // symbol after the price.
        return symbol.replace("\\s".toRegex(), "")
    }

    fun getDecimalSeparatorString(): String = decimalSeparator.toString()

    fun getGroupingSeparator(): Char = groupingSeparator

    /**
     * 根据小数位数动态生成格式模式
     * @param decimalPlacesNum 小数位数
     * @return 格式模式字符串
     */
    fun buildPattern(decimalPlacesNum: Int = decimalPlaces, hideTailZero: Boolean = false): String {
        // The ',' and '.' here are pattern characters; at format time they map to the grouping and
        // decimal separators in the symbols. For example, 2 gives "#,##0.00", 2 with hideTailZero
        // gives "#,##0.##", and 0 gives "#,##0".
        val pattern = StringBuffer("#,##0")
        if (decimalPlacesNum > 0) {
            pattern.append(".")
            for (i in 0 until decimalPlacesNum) {
                if (hideTailZero) {
                    pattern.append("#")
                } else {
                    pattern.append("0")
                }
            }
        }
        return pattern.toString()
    }

    fun isTipsEnable(): Boolean = tipsEnable

    fun getRoundingDigits(): Int = roundingDigits

    fun formatHideTailZero(number: Double): String {
        // For example, 2.5 gives "2.5" and 2.0 gives "2".
        return hideTailZeroFormat.format(number)
    }

    fun parseNumber(separatorNumber: String, decimalPlacesNum: Int): Number {
        return try {
            val pattern = buildPattern(decimalPlacesNum)
            val symbols = DecimalFormatSymbols(Locale.US).apply {
                zeroDigit = '0'  // 确保使用标准数字符号
                decimalSeparator = this@MoneyFormatter.decimalSeparator
                groupingSeparator = this@MoneyFormatter.groupingSeparator
            }
            // Reads text that uses the configured separators and gives a Long when the value is
            // whole, or a Double otherwise. Text that cannot be parsed ends in the catch and
            // returns 0.0.
            DecimalFormat(pattern, symbols).parse(separatorNumber) ?: 0.0
        } catch (e: Exception) {
            0.0
        }
    }

    // 按小数位数处理金额
    fun roundAmount(amount: Double): Long {
        // Both the input and the result are in stored units.
        val roundedAmount: Long

        // 1. 动态生成 %.nf（n = decimalPlaces）
        if (decimalPlaces > 0) {
            val formatString = "%.${decimalPlaces}f"

            // 2. 格式化（使用英文 Locale 确保小数点是 .）
            val formatted = String.format(Locale("en"), formatString, amount / scale)

            // 3. 转换为 Long（乘以 scale）
            roundedAmount = toStorageLong(formatted, scale)
        } else {
            // 4. 如果 decimalPlaces <= 0，仅去除尾数（如 123.45 -> 123）
            roundedAmount = (amount / scale.toInt()).toLong() * scale.toInt()
        }
        return roundedAmount
    }

    /**
     * Every null argument falls back to its default, so each call replaces the whole
     * configuration.
     */
    fun setConfig(
        currency: String?,
        decimalSeparator: Char?,
        groupingSeparator: Char?,
        decimalPlaces: Int?,
        amountStorageAccuracyExponent: Int?,
        tipsEnable: Boolean? = null,
        tipsRatios: List<String>? = null
    ) {
        this.currency = currency ?: ""
        this.decimalSeparator = decimalSeparator ?: '.'
        this.groupingSeparator = groupingSeparator ?: ','
        this.decimalPlaces = decimalPlaces ?: 2
        this.amountStorageAccuracyExponent = amountStorageAccuracyExponent ?: 2
        this.tipsEnable = tipsEnable ?: false
        this.tipsRatios = tipsRatios ?: listOf()
        this.locale = Locale.getAvailableLocales().firstOrNull {
            try {
                // Currency.getInstance throws for locales without a country, so those are skipped;
                // locale becomes the first locale whose currency matches the code, or null if none
                // does.
                Currency.getInstance(it).toString() == this.currency
            } catch (e: Exception) {
                false
            }
        }
    }

}
