package app.format

import com.blankj.utilcode.util.TimeUtils
import ui.AppLogger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

// --- 单例对象负责管理时区和日期时间格式化 ---
object TimezoneDateManager {

    /**
     * This cached formatter's timezone is what getTimezone reports. It keeps the default timezone
     * until setTimezone.
     */
    private var dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale(AppConfig.getLocale(), AppConfig.getRegionCode()))

    /**
     * formatMillis applies this string, not the cached formatter's zone, when it rebuilds the
     * formatter.
     */
    private var timezone = ""
    private var use12HourClock = false

    fun dateToMillis(date: Date): Long {
        return TimeUtils.date2Millis(date)
    }

    fun formatDate(date: Date, pattern: String = "yyyy-MM-dd HH:mm:ss"): String {
        val formatter = createDateFormat(pattern)
        return TimeUtils.date2String(date, formatter)
    }

    fun createDateFormat(
        pattern: String = "yyyy-MM-dd HH:mm:ss",
        locale: Locale = Locale(AppConfig.getLocale(), AppConfig.getRegionCode())
    ): SimpleDateFormat {
        var finalPattern = pattern

        // 支持 12/24 小时制切换并添加 a 标识
        if (use12HourClock) {
            // 步骤 1：将 24 小时的 HH 替换为 12 小时的 hh
            // 用于控制时钟是 12 小时制还是 24 小时制
            finalPattern = finalPattern.replace("HH", "hh")

            // 步骤 2：强制去除模式中已有的 a (AM/PM)，防止重复
            finalPattern = finalPattern.replace("a", "")

            // 步骤 3：如果是 12 小时制，安全地追加 a
            if ("a" !in finalPattern && "hh" in finalPattern) {

                // 寻找安全位置：必须在 Z 或 X (时区) 之前
                val zIndex = finalPattern.indexOf('Z')
                val xIndex = finalPattern.indexOf('X')

                // 选择在 Z 和 X 之中（如果存在）更靠前的那个位置作为插入点
                val insertionPoint = minOf(
                    zIndex.takeIf { it != -1 } ?: finalPattern.length,
                    xIndex.takeIf { it != -1 } ?: finalPattern.length
                )

                if (insertionPoint < finalPattern.length) {
                    // A quote before Z or X is moved after the marker, so the marker stays outside
                    // the literal: "HH:mm'Z'" becomes "hh:mm a'Z'".
                    if (insertionPoint > 0 && finalPattern[insertionPoint - 1] == '\'') {
                        // Z 或 X 位于引号内时，将 ' a' 插入到引号之前
                        finalPattern = finalPattern.substring(0, insertionPoint - 1) + " a'" + finalPattern.substring(insertionPoint)
                    } else {
                        // 将 ' a' 插入到 Z 或 X 之前
                        finalPattern = finalPattern.substring(0, insertionPoint) + " a" + finalPattern.substring(insertionPoint)
                    }
                } else {
                    // 如果没有 Z 或 X，作为后缀添加
                    finalPattern += " a"
                }
            }
        }

        // 步骤 4：所有 Pattern 修改完成后再创建 dateFormat
        val df = SimpleDateFormat(finalPattern, locale)
        // The zone comes from the cached formatter, and reading it logs on every call.
        df.timeZone = TimeZone.getTimeZone(getTimezone())
        return df
    }

    // 2. 毫秒 → 字符串
    fun formatMillis(millis: Long, pattern: String = "yyyy-MM-dd HH:mm:ss"): String {
        var finalPattern = pattern

        // 支持 12/24 小时制切换并添加 a 标识
        if (use12HourClock) {
            // 1. 将 24 小时的 HH 替换为 12 小时的 hh
            // 用于控制时钟是 12 小时制还是 24 小时制
            finalPattern = finalPattern.replace("HH", "hh")

            // 2. 强制去除模式中已有的 a (AM/PM)，防止重复
            finalPattern = finalPattern.replace("a", "")

            // 3. 如果是 12 小时制，安全地追加 a
            if ("a" !in finalPattern && "hh" in finalPattern) {

                // 寻找安全位置：必须在 Z 或 X (时区) 之前
                val zIndex = finalPattern.indexOf('Z')
                val xIndex = finalPattern.indexOf('X')

                // 选择在 Z 和 X 之中（如果存在）更靠前的那个位置作为插入点
                val insertionPoint = minOf(
                    zIndex.takeIf { it != -1 } ?: finalPattern.length,
                    xIndex.takeIf { it != -1 } ?: finalPattern.length
                )

                if (insertionPoint < finalPattern.length) {
                    if (insertionPoint > 0 && finalPattern[insertionPoint - 1] == '\'') {
                        // Z 或 X 位于引号内时，将 ' a' 插入到引号之前
                        finalPattern = finalPattern.substring(0, insertionPoint - 1) + " a'" + finalPattern.substring(insertionPoint)
                    } else {
                        // 将 ' a' 插入到 Z 或 X 之前
                        finalPattern = finalPattern.substring(0, insertionPoint) + " a" + finalPattern.substring(insertionPoint)
                    }
                } else {
                    // 如果没有 Z 或 X，则作为后缀添加
                    finalPattern += " a"
                }
            }
        }

        // The cached formatter is reused only when the rewritten pattern matches. Otherwise it is
        // replaced, which also changes what getTimezone reports. The locale always comes from
        // AppConfig.
        val result = if (dateFormat.toPattern() == finalPattern) {
            dateFormat.format(Date(millis))
        } else {
            dateFormat = SimpleDateFormat(finalPattern, Locale(AppConfig.getLocale(), AppConfig.getRegionCode()))
            if (timezone.isNotEmpty()) dateFormat.timeZone = TimeZone.getTimeZone(timezone)
            dateFormat.format(Date(millis))
        }
        return result
    }

    // 获取当前设置的时区
    fun getTimezone(): String {
        // This runs on every createDateFormat call, so each formatter creation logs.
        AppLogger.log("TimezoneDateManager.getTimezone: " + dateFormat.timeZone.id)
        return dateFormat.timeZone.id
    }

    fun isUse12HourClock(): Boolean {
        return use12HourClock
    }

    fun millisToString(millis: Long, pattern: String): String {
        val formatter = createDateFormat(pattern)
        return TimeUtils.millis2String(millis, formatter)
    }

    fun setTimezone(timezone: String, use12HourClock: Boolean) {
        this.timezone = timezone
        // The cached formatter updates immediately. The 12-hour flag affects only later calls.
        this.dateFormat.timeZone = TimeZone.getTimeZone(timezone)
        this.use12HourClock = use12HourClock
        AppLogger.log("TimezoneDateManager.setTimezone: $timezone")
    }

    // 1. 字符串 → 毫秒
    fun stringToMillis(time: String, pattern: String = "yyyy-MM-dd HH:mm:ss"): Long {
        // The same 12-hour rewrite applies here, so input must carry the AM/PM marker when the
        // flag is on.
        val formatter = createDateFormat(pattern)
        return TimeUtils.string2Millis(time, formatter)
    }
}
