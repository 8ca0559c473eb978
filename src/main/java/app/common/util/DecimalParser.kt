/*
 * Cleans a typed amount and derives two results from it: a display string and an integer value
 * scaled to a fixed number of decimal places. The input is reduced to digits and the separator,
 * then split at the first separator. The fraction is cut to decimalPlaces, and the length of each
 * part is recorded. For example, "12.3" with "." and 2 places gives integer "12", fraction "3",
 * realValue 1230 and regexValue "12.3".
 */
package app.common.util

import fee.FeeCalculator
import kotlin.math.min
import kotlin.math.pow

object DecimalParser {
    /**
     *
     * @param value 输入的值
     * @param decimalSeparator 需要取的小数点
     * @param decimalPlaces 需要取的小数位数
     */
    fun parseDecimal(
        value: String,
        decimalSeparator: String = PriceFormatter.decimalSeparator,
        decimalPlaces: Int = PriceFormatter.defaultDecimalPlaces
    ): ResultValue {
        val result = ResultValue()
        var dot = decimalSeparator
        // contains(char) checks single characters, so a multi-character separator lets each of its
        // characters through one by one.
        val allowedCharacters = "0123456789$decimalSeparator"
        val filteredValue = StringBuilder()

        // Filter out invalid characters
        for (char in value) {
            if (allowedCharacters.contains(char)) {
                filteredValue.append(char)
            }
        }

        var filteredString = filteredValue.toString()

        // Find the index of the first decimal separator
        val dotIndex = filteredString.indexOf(dot)

        var integerPart: String
        var decimalPart = ""
        if (dotIndex >= 0) {
            integerPart = filteredString.substring(0, dotIndex)
            if ((dotIndex + 1) < filteredString.length) {
                // Any later separators are removed, so "1.2.3" keeps fraction "23", cut to
                // decimalPlaces.
                val remaining: CharSequence = filteredString.substring(dotIndex + 1).replace(dot, "")
                if (remaining.isNotEmpty() && decimalPlaces > 0) {
                    decimalPart = remaining.subSequence(0, min(decimalPlaces, remaining.length)).toString()
                }
            }
        } else {
            integerPart = filteredString
            // With no separator, regexValue is just the integer digits. When the separator is the
            // last character, as in "1.", it is kept, so a half-typed amount still shows it.
            dot = ""
        }
        result.decimal_places = decimalPart.length
        result.intPlaces = integerPart.length
        val pureValue = integerPart + decimalPart
        //计算真实的数值
        if (decimalPlaces > 0) {
            if (decimalPart.isNotEmpty()) {
                // The digits are padded with zeros up to the full scale: "12.3" at 2 places gives
                // 123 × 10^1 = 1230.
                val diff = decimalPlaces - decimalPart.length
                result.realValue = pureValue.toLong() * 10.0.pow(diff.toDouble()).toLong()
            } else if (integerPart.isNotEmpty()) {
                result.realValue =
                    FeeCalculator
                        .multiply(
                            integerPart.toDouble().toBigDecimal(),
                            PriceFormatter.accuracyMultiplierBigDecimal
                        ).toLong()
            }
        }
        result.regexValue = integerPart + dot + decimalPart
        return result
    }
}
