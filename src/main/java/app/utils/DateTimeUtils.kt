/*
 * Builds identifiers and handles times for the rest of the app. It computes day boundaries in the
 * zone that TimezoneDateManager supplies and formats dates as UTC strings. It also parses server
 * timestamps for display: formatDisplayTime goes through parseTime, which hands strings ending in
 * Z to parseUtcTime. getXDeviceId reads and writes the x_device_id key in AppCache and blocks the
 * calling thread with runBlocking while it does.
 */
package app.utils

import android.os.Build
import android.text.format.DateUtils
import app.cache2.AppCache
import app.common.util.StringResourceUtils
import app.format.TimezoneDateManager
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.module_delivery.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlinx.coroutines.runBlocking

object DateTimeUtils {
    fun buildUniqueId(): String {
        val deviceId = DeviceUtils.getUniqueDeviceId()
        val s = if (deviceId.isNotEmpty()) {
            // Drops the first character of the device id. The part after the underscore is epoch
            // millis, so two calls in the same millisecond on one device return the same id.
            deviceId.substring(1, deviceId.length)
        } else {
            UUID.randomUUID().toString().replace("-", "")
        }
        return "${s}_${System.currentTimeMillis()}"
    }

    /*
    * 00:00 start of today in the timezone from TimezoneDateManager
    * */
    fun startOfTodayMillis(): Long {
        return Calendar.getInstance().apply {
            // The zone is set before the fields are changed, and get forces the fields to be
            // recomputed in that zone, so the zeroed hour is midnight there rather than in the
            // device zone.
            timeZone = TimeZone.getTimeZone(TimezoneDateManager.getTimezone())
            get(Calendar.YEAR)
            set(Calendar.HOUR_OF_DAY, 0)    // 0
            set(Calendar.SECOND, 0)         // 0
            set(Calendar.MINUTE, 0)         // 0
            set(Calendar.MILLISECOND, 0)    // 0
        }.timeInMillis
    }

    fun getYesterdayMillis(): Long {
        // This is a rolling 24 hours back from now, unlike formatYesterdayUtc, which starts from
        // midnight.
        return System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS
    }

    /**
     * Returns the cached x_device_id, generating and caching a new one
     * when none is stored yet.
     */
    fun getXDeviceId(): String {
        // First check cache
        var cachedId = runBlocking {
            AppCache.getString(
                Utils.getApp(),
                "x_device_id",
                ""
            )
        }

        // The first read skips the lock once a value is cached. The second read inside the lock
        // stops two threads that both saw an empty cache from each generating and saving a
        // different id.
        if (cachedId.isBlank()) {
            synchronized(this) {
                // Second check inside the lock
                cachedId = runBlocking {
                    AppCache.getString(
                        Utils.getApp(),
                        "x_device_id",
                        ""
                    )
                }
                if (cachedId.isBlank()) {
                    // Generate new ID from a random UUID and device_id
                    val deviceId = DeviceUtils.getUniqueDeviceId()
                    // With a device id, the result is 32 hex characters from one UUID followed by
                    // the device id minus its first character. With an empty device id, it is 64
                    // hex characters from two UUIDs.
                    val generatedId = if (deviceId.isNotEmpty()) {
                        // Random UUID without dashes followed by device_id minus its first character
                        val uuid5 = UUID.randomUUID().toString().replace("-", "")
                        val prefix = deviceId.substring(1, deviceId.length)
                        "$uuid5$prefix"
                    } else {
                        // Fallback if device_id is empty
                        (UUID.randomUUID().toString() + UUID.randomUUID()).replace("-", "")
                    }
                    cachedId = generatedId

                    // Cache the generated id for future calls
                    runBlocking {
                        AppCache.saveString(
                            Utils.getApp(),
                            "x_device_id",
                            cachedId
                        )
                    }
                }
            }
        }

        return cachedId
    }

    /**
     * The current time in milliseconds as text, sent as a request's timestamp so that each call
     * is fresh.
     */
    fun formatTimestamp(): String {
        return System.currentTimeMillis().toString()
    }

    fun generateUuid(): String {
        return UUID.randomUUID().toString().replace("-", "")
    }

    fun formatDate(
        date: Date = Date(),
        pattern: String = "yyyy-MM-dd'T'HH:mm:ss'Z'"
    ): String {
        // The Z in the default pattern is a literal, so the string is only accurate because the
        // zone is forced to UTC here.
        return TimezoneDateManager.createDateFormat(pattern).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }.format(date)
    }

    fun formatMillisUtc(timeMillis: Long): String {
        // In this pattern, SSSSSS prints milliseconds zero-padded to six digits, so 123 ms prints
        // as 000123.
        return formatDate(Date(timeMillis), "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'")
    }

    fun formatYesterdayUtc(): String {
        // Takes midnight of the previous day in the TimezoneDateManager zone and prints that
        // instant in UTC.
        return formatMillisUtc(startOfTodayMillis() - DateUtils.DAY_IN_MILLIS)
    }

    fun formatDisplayTime(timeWithTimeZone: String): String {
        /*
        * 当天：00:00:00:000（当天开始）
        * */
        val startOfDate = Calendar.getInstance().apply {
            timeZone = TimeZone.getTimeZone(TimezoneDateManager.getTimezone()) // 设置时区
            get(Calendar.YEAR)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis

        // If a string without a trailing Z fails to parse, parseTime returns the current time, so
        // it is shown under today.
        val time = app.utils.DateTimeUtils.parseTime(timeWithTimeZone).time

        val dateFormat =
            TimezoneDateManager.createDateFormat("MM-dd HH:mm", Locale.getDefault())
        // The leading space separates the time from the today or tomorrow label.
        val timeFormat =
            TimezoneDateManager.createDateFormat(" HH:mm", Locale.getDefault())

        return when {
            // The windows are fixed 24-hour spans from start of today. With start S, a time at
            // S+5h reads as today, S+30h as tomorrow, and S+50h or S-1h as month-day.
            time >= startOfDate && time < startOfDate + 24 * 3600 * 1000  -> {
                // 00:00 <= time < 24:00
                "${StringResourceUtils.getString2(R.string.today)}${timeFormat.format(time)}"
            }

            time >= startOfDate + 24 * 3600 * 1000 && time < startOfDate + 48 * 3600 * 1000  -> {
                // 24:00 <= time < 48:00
                "${StringResourceUtils.getString2(R.string.tomorrow)}${timeFormat.format(time)}"
            }

            else -> {
                // before today or after tomorrow
                dateFormat.format(time)
            }
        }
    }

    fun parseTime(timeWithTimeZone: String): Date {
        // parseUtcTime has no catch, so a malformed string ending in Z throws to the caller.
        if (timeWithTimeZone.endsWith("Z")) {
            return parseUtcTime(timeWithTimeZone)
        }
        var input = timeWithTimeZone
        var date: Date = Date()
        try {
            val sdf: SimpleDateFormat
            // From API 24, pattern X reads offsets such as +08:00. Older versions lack it, so all
            // colons are removed and Z matches the result, turning 10:30:00+08:00 into
            // 103000+0800.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sdf = TimezoneDateManager.createDateFormat("yyyy-MM-dd'T'HH:mm:ssX")
            } else {
                input = input.replace(":", "")
                sdf = TimezoneDateManager.createDateFormat("yyyy-MM-dd'T'HHmmssZ")
            }
            // When the input has an offset, that parsed offset decides the instant; UTC is only
            // the formatter's default zone.
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            date = sdf.parse(input) ?: Date()
        } catch (t: Throwable) {
            t.printStackTrace()
            date = Date()
        }

        return date
    }

    fun parseUtcTime(timeWithTimeZone: String): Date {
        val sdf: SimpleDateFormat = TimezoneDateManager.createDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        return sdf.parse(timeWithTimeZone) ?: Date()
    }
    
}
