/*
 * Converts integer money amounts in minor units into display text and parses such text back, all
 * driven by one shared set of separators, digit counts and a currency code. Each formatter gets a
 * DecimalFormat pattern from buildPattern and uses US symbols whose decimal and grouping
 * characters are replaced by the first character of the configured separators. formatCurrency and
 * formatAmount divide by amountFactor, formatScaled divides by scaleFactor, and formatDecimal does
 * not divide. The settings are mutable fields of a singleton, so changing them affects every later
 * call.
 */
package com.fensaren.module_common.utils

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.pow

object PriceFormatter {

    // === Configure all global parameter ===
    var amountDigits: Int = 2
    var enabled: Boolean = false
    var options: List<Any?> = emptyList()
    // Currency code; the display symbol is looked up from it
    var currencySymbol: String = ""
    // Separator symbols
    var decimalSeparator: String = "."
    var groupingSeparator: String = ","

    /**
     * 10 to the power amountDigits, or 1 when amountDigits is zero or negative; with 2 it is
     * 100.0, so 1999 minor units become 19.99.
     */
    val amountFactor: Double
        get() = if (amountDigits > 0) 10.0.pow(amountDigits) else 1.0

    val amountFactorBigDecimal: BigDecimal
        get() = BigDecimal((if (amountDigits > 0) 10.0.pow(amountDigits) else 1.0).toString())

    // Biçimlendirilmiş sayı metnini ayrıştırır
    fun parseNumber(separatorNumber: String, digits: Int = decimalDigits, zeroPad: Boolean = false): Number {
        // Any exception, such as a ParseException for text with no leading number or an empty
        // configured separator, yields 0.0. DecimalFormat.parse returns a Long for whole results
        // and a Double otherwise: with default separators, "1,200" gives 1200L and "1,234.50"
        // gives 1234.5.
        try {
            val pattern = buildPattern(zeroPad, digits)
            // Konfigüre edilmiş sembollerle parse et
            val symbols = java.text.DecimalFormatSymbols(java.util.Locale.US).apply {
                zeroDigit = '0'
                decimalSeparator = this@PriceFormatter.decimalSeparator[0]
                groupingSeparator = this@PriceFormatter.groupingSeparator[0]
            }
            val formatter = DecimalFormat(pattern, symbols)
            return formatter.parse(separatorNumber) ?: 0.0
        } catch (e: Exception) {
            return 0.0
        }
    }
    /**
     * Only text that toLongOrNull reads as a whole number of minor units, such as "123456", is
     * formatted; decimals, spaces or blank text return an empty string.
     */
    fun formatMoneyString(moneyStr:String):String {
        try {
            val amountLong = moneyStr.toLongOrNull()
            if(amountLong != null){
                return formatCurrency(amountLong)
            }
        } catch (e: NumberFormatException) {
            println("toLong: Conversion failed with exception")
        }
        return ""
    }
    /** Whether tips are switched on for the shop (set from the payment configuration). */
    fun isEnabled(): Boolean = enabled

    fun getCurrencyPrefix(): String {
        return PriceStrCurrencySymbolEnum.findSymbolByCurrency(currencySymbol)
    }

    // Sayısal para miktarını (Long) formatlar
    fun formatCurrency(
        amount: Long,
        pattern: String? = null,
        ): String {
        // The default pattern takes its fraction length from decimalDigits, not amountDigits, so
        // the divisor and the digits shown are set separately. With both at 2, 123456 becomes
        // 1234.56 and prints as "1,234.56".
        val actualPattern = pattern ?: buildPattern()
        val df = DecimalFormat()
        val symbols = DecimalFormatSymbols(Locale.US).apply {
            zeroDigit = '0'
            decimalSeparator = this@PriceFormatter.decimalSeparator[0]
            groupingSeparator = this@PriceFormatter.groupingSeparator[0]
        }
        df.decimalFormatSymbols = symbols
        df.applyPattern(actualPattern)
        val formatted_value = df.format(amount/amountFactor)
        val prefix = getCurrencyPrefix()
        // An empty symbol falls back to the raw code and a space before the value, a symbol
        // containing a space goes after the value, and any other symbol is put directly in front.
        return when{
        prefix.isEmpty() -> "$currencySymbol $formatted_value"
        prefix.contains(' ') -> "$formatted_value$prefix"
        else -> "$prefix$formatted_value"
        }
    }
    // amountDigits kadar sıfırdan oluşan metin üretir
    fun zeroPadding(): String {
        return if (amountDigits > 0) {
            "0".repeat(amountDigits)
        } else {
            ""
        }
    }

    // Tutar formatı (sembol olmadan)
    fun formatAmount(amount: Long, zeroPad: Boolean = true): String {
        // Same division as formatCurrency but with no currency text; zeroPad decides trailing
        // zeros, so 150000 at two digits gives "1,500.00" padded or "1,500" unpadded.
        val pattern = buildPattern(zeroPad)
        val df = DecimalFormat()

        val symbols = DecimalFormatSymbols(Locale.US).apply {
            zeroDigit = '0'
            decimalSeparator = this@PriceFormatter.decimalSeparator[0]
            groupingSeparator = this@PriceFormatter.groupingSeparator[0]
        }
        df.decimalFormatSymbols = symbols
        df.applyPattern(pattern)
        val formatted_value = df.format(amount/amountFactor)

        return formatted_value
    }
    //Prefix ile formatlama fonksioynu
    //@param amount: Formatlanacak değer, eğer null ise "-" döner.
    fun formatWithPrefix(
        amount: Long?,
        prefix: String? = null,
        useAmount: Boolean = false,
        zeroPad: Boolean = true,
    ): String {
        // A given prefix takes the place of the sign: -2500 with prefix "-", useAmount true and
        // two digits gives "-25.00". Without a prefix, DecimalFormat writes its own minus. zeroPad
        // only matters when useAmount is true, because formatCurrency always pads.
        if (amount == null) return "-"
        val absAmount = if (prefix != null) kotlin.math.abs(amount) else amount
        val formattedValue = if (useAmount) {
            formatAmount(absAmount,zeroPad)
        } else {
            formatCurrency(absAmount)
        }
        return (prefix ?: "") + formattedValue
    }

    /**
     * Only the first two characters of currencySymbol are compared, and none of the formatting
     * methods here read this result.
     */
    fun hasNoDecimalCurrency(): Boolean {
        val prefix = currencySymbol.take(2)
        return prefix in listOf("ID", "MY", "PH", "TR")
    }

    // Belirtilen ondalık basamak sayısıyla double değerleri formatlar
    // MANTIK: Burada amountFactor ile ÇARPMA (divide etme) YOK!
    // Bu fonksiyon, zaten ana birim haline gelmiş değerleri formatlamak için kullanılır
    // Eğer maksimum 2 basamak formatlanacaksa:
    // 1000 (herhangi bir numara) -> "1.000"
    // 1000.123 -> "1.000,12" (2 basamak için yuvarlanır)
    fun formatDecimal(value: Double, decimals: Int = decimalDigits, zeroPad: Boolean = false): String {
        // Rounds with DecimalFormat's default HALF_EVEN mode.
        val pattern = buildPattern(zeroPad, decimals)
        val df = DecimalFormat()

        val symbols = DecimalFormatSymbols(Locale.US).apply {
            zeroDigit = '0'
            decimalSeparator = this@PriceFormatter.decimalSeparator[0]
            groupingSeparator = this@PriceFormatter.groupingSeparator[0]
        }
        df.decimalFormatSymbols = symbols
        df.applyPattern(pattern)
        return df.format(value)
    }


    // Pattern oluşturma yardımcı fonksiyonu
    fun buildPattern(zeroPad: Boolean = true, decimals: Int = decimalDigits): String {
        // Two decimals give "#,##0.00" when padded and "#,##0.##" when not, where "#" drops
        // trailing zeros, so 1.5 prints as "1.5". Zero or negative decimals give "#,##0", which
        // rounds to a whole number.
        val pattern = StringBuilder("#,##0")
           
        if (decimals > 0) {
            pattern.append(".")
            for (i in 0 until decimals) {
                if (zeroPad) {
                    pattern.append("0")
                } else {
                    pattern.append("#")
                }
            }
        }

        return pattern.toString()
    }


    // Ondalık sıfır değeri formatlar
    fun formatZero(withDecimals: Boolean = true, decimals: Int = decimalDigits, decimalSeparator: String = this.decimalSeparator): String {
        // Built by joining strings instead of using DecimalFormat, so the separator argument may
        // differ from the configured one: two decimals with "," give "0,00".
        if (!withDecimals) {
            return zeroValue
        }
        if (decimals <= 0) {
            return zeroValue  // Basamak yoksa decimal separator ekleme
        }
        return zeroValue + decimalSeparator + zeroValue.repeat(decimals)
    }

    // Ölçek faktörü

    var scaleDigits = 3  // Ölçek olarak kullanılacak basamak sayısı (3)
        private set
    val scaleFactor: Double
        get() = if (scaleDigits > 0) 10.0.pow(scaleDigits) else 1.0
    var decimalDigits = 2  // Decimal basamak sayısı (varsayılan 2)

    private var zeroValue: String = "0"  // Sıfır değeri (varsayılan "0")
    // Ölçek değerini formatlar (scaleFactor ile bölünür)
    fun formatScaled(amount: Long, zeroPad: Boolean = true): String {
        val pattern = buildPattern(zeroPad, scaleDigits)
        val df = DecimalFormat()

        val symbols = DecimalFormatSymbols(Locale.US).apply {
            zeroDigit = '0'
            decimalSeparator = this@PriceFormatter.decimalSeparator[0]
            groupingSeparator = this@PriceFormatter.groupingSeparator[0]
        }

        df.decimalFormatSymbols = symbols
        df.applyPattern(pattern)


        // With scaleDigits 3, 12345 becomes 12.345 and prints as "12.345".
        val formatted_value = df.format(amount/scaleFactor)

        return  formatted_value
    }

}
