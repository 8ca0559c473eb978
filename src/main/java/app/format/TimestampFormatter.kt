/*
 * Prints epoch milliseconds as "yyyy-MM-dd HH:mm" with TimezoneDateManager's time zone and 12-hour
 * setting.
 */
package app.format

import java.util.Locale

object TimestampFormatter {
    fun formatTimestamp(timestamp: Long): String {
        val dateFormat = TimezoneDateManager.createDateFormat(
            pattern = "yyyy-MM-dd HH:mm",
            locale = Locale.getDefault()
        )
        return dateFormat.format(timestamp)
    }
}
