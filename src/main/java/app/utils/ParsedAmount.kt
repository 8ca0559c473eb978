/*
 * Mutable result holder that DecimalParser fills field by field after construction.
 */
package app.utils

class ParsedAmount(
	var numberText: String?,
	var separatorText: String?,
	var fractionLength: Int,
	var integerLength: Int
				) {
	var scaledValue: Long? = null;

	var formatted:String? = null;


}
