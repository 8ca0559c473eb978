/*
 * Turns millisecond timestamps into labels relative to the current day in the zone from
 * TimezoneDateManager. Each formatter gets that zone's midnight from getTodayStartMillis and tests
 * half-open 86,400,000 ms windows: the first gives the translated today label, the second the
 * tomorrow label, and anything else an MM-dd date. Formatters are created on every call and never
 * shared.
 */
package app.common.util

import app.common.util.StringResourceUtils.Companion.getTranslatedString
import app.format.TimezoneDateManager
import com.fensaren.module_common.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

//时间格式化文件
object TimeFormatUtil {
    fun formatEndTime(endTime: Long): String {
        val todayMillis =  getTodayStartMillis()
        val sdf= TimezoneDateManager.createDateFormat("MM-dd HH:mm", Locale.getDefault())
        val sdfTime= TimezoneDateManager.createDateFormat(" HH:mm", Locale.getDefault())
        val dataTime = when {
            // Example: with endTime 30,600,000 ms after midnight, the first window matches and the
            // result is the today label plus 08:30.
            endTime in (todayMillis..<todayMillis + 3600 * 24 * 1000) -> {
                "${getTranslatedString(R.string.common_today)} ${sdfTime.format(endTime)}"
            }
            endTime in (todayMillis + 3600 * 24 * 1000..<todayMillis + 3600 * 24 * 1000 * 2) -> {
                "${getTranslatedString(R.string.common_tomorrow)} ${sdfTime.format(endTime)}"
            }
            else -> sdf.format(endTime)
        }
        return dataTime
    }

    /**
     * Only startTime picks the label or date, and endTime adds just its hour and minute, so a
     * range past midnight shows one date. Both times are trimmed and joined by an em dash.
     */
    fun formatTimeRange(startTime: Long, endTime: Long, isNeedNewLine: Boolean = true): String {
        val todayMillis = getTodayStartMillis()
        val sdf= TimezoneDateManager.createDateFormat("MM-dd", Locale.getDefault())
        val sdfTime= TimezoneDateManager.createDateFormat(" HH:mm", Locale.getDefault())
        val dataTime = when {
            startTime in (todayMillis..<todayMillis + 3600 * 24 * 1000) -> {
                "${getTranslatedString(R.string.common_today)}${if(isNeedNewLine) "\n" else " "}${sdfTime.format(startTime).trim()}—${sdfTime.format(endTime).trim()}"
            }
            startTime in (todayMillis + 3600 * 24 * 1000..<todayMillis + 3600 * 24 * 1000 * 2) -> {
                "${getTranslatedString(R.string.common_tomorrow)}${if(isNeedNewLine) "\n" else " "}${sdfTime.format(startTime).trim()}—${sdfTime.format(endTime).trim()}"
            }
            else -> "${sdf.format(startTime)}${if(isNeedNewLine) "\n" else " "}${sdfTime.format(startTime).trim()}—${sdfTime.format(endTime).trim()}"
        }
        return dataTime
    }

    fun getTodayStartMillis(): Long {
        val calendar = Calendar.getInstance()
        val timeZone = TimeZone.getTimeZone(TimezoneDateManager.getTimezone())
        calendar.timeZone = timeZone
        // Reading a field after changing the zone recomputes the fields in that zone, so the sets
        // below truncate that zone's date, not the device zone's.
        calendar.get(Calendar.YEAR)
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MINUTE] = 0
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    fun formatOffsetSeconds(second: Long): String {
        val todayMillis =  getTodayStartMillis()
        // second counts from today's midnight: 90,000 lands 25 hours later, giving the tomorrow
        // label and 01:00, while negative values get the MM-dd form.
        val timeMills = second * 1000 + todayMillis
        val sdf= TimezoneDateManager.createDateFormat("MM-dd HH:mm", Locale.getDefault())
        val sdfTime= TimezoneDateManager.createDateFormat(" HH:mm", Locale.getDefault())
        val dataTime = when {
            timeMills in (todayMillis..<todayMillis + 3600 * 24 * 1000) -> {
                "${getTranslatedString(R.string.common_today)} ${sdfTime.format(timeMills)}"
            }
            timeMills in (todayMillis + 3600 * 24 * 1000..<todayMillis + 3600 * 24 * 1000 * 2) -> {
                "${getTranslatedString(R.string.common_tomorrow)} ${sdfTime.format(timeMills)}"
            }
            else -> sdf.format(timeMills)
        }
        return dataTime
    }
}
