/*
 * Turns typed amount text into a ParsedAmount, holding both a cleaned display string and a Long
 * scaled by the given number of decimal places. Every character that is not a digit or the
 * separator is dropped. The text is split at the first separator, and the fraction is cut to the
 * scale.
 */
package app.utils

import com.fensaren.module_common.utils.PriceFormatter
import numbers.DecimalRounder
import java.math.BigDecimal
import kotlin.math.pow

object DecimalParser {
	fun parseDecimal(
		value:String,
		decimalSeparator:String = PriceFormatter.decimalSeparator,
		scale:Int = PriceFormatter.decimalDigits
			) : ParsedAmount {
		// numberText and separatorText stay null here. Only the two lengths, scaledValue and
		// formatted are filled below.
		var parsed = ParsedAmount(null, null, 0, 0)
		var acceptedCharacters = "0123456789" + decimalSeparator
		var filtered = value.filter { acceptedCharacters.contains(it) }
		var currentFilteredValue = filtered
		var fractionalPart = "";
		var separatorText = ""
		var separatorPosition = currentFilteredValue.indexOf(decimalSeparator)
		// Any separator splits the text. If the separator is at position 0, the integral part is
		// empty.
		if (separatorPosition >= 0) {
			var integralPart = currentFilteredValue.subSequence(0, separatorPosition)
			if (separatorPosition + 1 < currentFilteredValue.length) {
				var afterDecimalPart = currentFilteredValue.subSequence(
					separatorPosition + 1,
					currentFilteredValue.length
									).toString().replace(decimalSeparator, "")
				if (afterDecimalPart.isNotEmpty() && scale > 0) {
					//if the given precision is greater than what can be optained from after decimal part, take length of after decimal part
					var precision =
						if (scale > afterDecimalPart.length) afterDecimalPart.length else scale
					fractionalPart = afterDecimalPart.subSequence(0, precision).toString()
				}

			}
			currentFilteredValue = integralPart.toString()
			separatorText = decimalSeparator
		}
		parsed.fractionLength = fractionalPart.length
		parsed.integerLength = currentFilteredValue.length
		var scaledValue: Long? = null
		if (scale > 0) {
			if (fractionalPart.length > 0) {
				// For example, "1a2.3456" with separator "." and scale 2 filters to "12.3456" and
				// keeps the fraction "34". The remainder is 0, so scaledValue is 1234 and
				// formatted is "12.34". The input "5.3" gives 53 × 10 = 530.
				var remainder = scale - fractionalPart.length
				scaledValue =
					(currentFilteredValue + fractionalPart).toLong() * 10.0.pow(remainder).toLong()
			} else if (currentFilteredValue.length > 0) {
				//FIXME: Does converting a string to a number and then back to string not introduce precision issues?
				scaledValue = DecimalRounder.roundToScale(
					BigDecimal(currentFilteredValue.toDouble().toString()),
					PriceFormatter.getQuantityFactor()
																								 ).toLong()
			}
		}
		parsed.scaledValue = scaledValue
		parsed.formatted = currentFilteredValue + separatorText + fractionalPart
		return parsed
	}

}
