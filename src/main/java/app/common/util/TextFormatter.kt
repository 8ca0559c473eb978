/*
 * Formats phone numbers into dash-separated digit groups and formats fractions as locale-specific
 * percentages, using the app's configured language and region.
 */
package app.common.util

import app.format.AppConfig
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.min

object TextFormatter {
    /**
     * Non-digits are dropped and the rest are grouped 3-3-4-4…: "1234567890" becomes
     * "123-456-7890", and "12345" becomes "123-45". Fewer than three digits are returned
     * ungrouped.
     */
    fun formatPhoneNumber(input: String): String {
        var phoneNumber = input.filter { it.isDigit() }
        if (phoneNumber.length >= 3) {
            val formattedNumber = StringBuilder(phoneNumber.substring(0, 3))
            if (phoneNumber.length >= 6) {
                formattedNumber.append("-").append(phoneNumber.substring(3, 6))
                phoneNumber = phoneNumber.substring(6)
            } else {
                phoneNumber = phoneNumber.substring(3)
            }
            var i = 0
            while (i < phoneNumber.length) {
                // The chunk end is clamped to the length, so a last group may be shorter than 4.
                val chunkSize = min((i + 4).toDouble(), phoneNumber.length.toDouble()).toInt()
                formattedNumber.append("-").append(phoneNumber.substring(i, chunkSize))
                i += 4
            }
            phoneNumber = formattedNumber.toString()
        }
        return phoneNumber
    }

    fun formatPercent(num: Double, digits: Int): String {
        val nf = NumberFormat.getPercentInstance(Locale(AppConfig.getLocale(), AppConfig.getRegionCode()))
        // Setting the minimum above the default maximum also raises the maximum. For example,
        // 0.125 with digits 1 gives "12.5%" in a US-English locale.
        nf.minimumFractionDigits = digits
        return nf.format(num)
    }
}
