/*
 * Formats a minute count as localized text with day, hour and minute units, and a seconds count as
 * an mm:ss clock string. formatDuration picks the scale: under 60 it prints minutes alone, under
 * 1440 it calls formatHoursMinutes, otherwise formatDaysHoursMinutes. Unit words come from string
 * resources, and abbreviated forms replace both singular and plural when requested.
 */
package app.print2

import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_data.R

/**
 * 打印机的 util
 * 分加工时间的显示
 */
object DurationFormatter {
    //天 时 分 显示方式
    fun formatDaysHoursMinutes(time: Long, isUnitAbbreviation: Boolean): String? {
        var time = time
        var days: String? = StringUtils.getString(R.string.days)
        var day: String? = StringUtils.getString(R.string.day)
        var hours: String? = StringUtils.getString(R.string.hours)
        var hour: String? = StringUtils.getString(R.string.hour)
        var mins: String? = StringUtils.getString(R.string.minutes)
        var min: String? = StringUtils.getString(R.string.minute)
        // The same abbreviated word fills both the singular and plural slot.
        if (isUnitAbbreviation) {
            mins = StringUtils.getString(R.string.minutes_M)
            min = mins
            days = StringUtils.getString(R.string.days_D)
            day = days
            hours = StringUtils.getString(R.string.hours_H)
            hour = hours
        }
        // Example: 3000 minutes gives 2 days, remainder 120, so 2 hours and 0 minutes.
        val days1 = time / (60 * 24)
        time %= 1440
        val hours1 = time / 60
        val minutes = time % 60
        // Only one of hours or minutes follows the days, and minutes only when hours is zero, so
        // 3000 prints days and hours.
        return if (days1 > 1) {
            days1.toString() + " " + days + if (hours1 == 0L) {
                " " + minutes + " " + if (minutes > 1) mins else min
            } else " " + hours1 + " " + if (hours1 > 1) hours else hour
        } else {
            // Reached for 0 or 1 days, which take the singular day word.
            days1.toString() + " " + day + " " + if (hours1 == 0L) {
                minutes.toString() + " " + if (minutes > 1) mins else min
            } else hours1.toString() + " " + if (hours1 > 1) hours else hour
        }
    }

    //时 分 显示方式
    fun formatHoursMinutes(time: Long, isUnitAbbreviation: Boolean): String? {
        var hours: String? = StringUtils.getString(R.string.hours)
        var hour: String? = StringUtils.getString(R.string.hour)
        var mins: String? = StringUtils.getString(R.string.minutes)
        var min: String? = StringUtils.getString(R.string.minute)

        if (isUnitAbbreviation) {
            mins = StringUtils.getString(R.string.minutes_M)
            min = mins
            hours = StringUtils.getString(R.string.hours_H)
            hour = hours
        }
        val hours1 = time / 60
        val minutes = time % 60
        // Minutes always appear, even zero; 125 gives 2 hours 5 minutes, and counts of 0 or 1 take
        // the singular.
        return if (hours1 > 1) hours1.toString() + " " + hours + " " + minutes + " " + if (minutes > 1) mins else min else hours1.toString() + " " + hour + " " + minutes + " " + if (minutes > 1) mins else min
    }

    //分钟显示方式
    fun formatDuration(time: Long, isUnitAbbreviation: Boolean = false): String? {
        var mins: String? = StringUtils.getString(R.string.minutes)
        var min: String? = StringUtils.getString(R.string.minute)
        if (isUnitAbbreviation) {
            mins = StringUtils.getString(R.string.minutes_M)
            min = mins
        }

        // Counts of 0 or 1 take the singular word.
        return if (time < 60) // time < 60
            time.toString() + " " + if (time > 1) mins else min else if (time < 60 * 24) //time < 1440
            formatHoursMinutes(time, isUnitAbbreviation) else formatDaysHoursMinutes(time, isUnitAbbreviation)
    }

    //计时器显示
    fun formatClock(time: Long): String? {
        // Time is in seconds; minutes and seconds are zero-padded below 10, so 65 gives 01:05, and
        // from 6000 seconds on the result is fixed at 100:00.
        val minutes = time / 60
        val seconds = time % 60
        if (time < 10) {
            return "00:0" + time
        } else if (time < 60) {
            return "00:" + time
        } else if (time < 60 * 10 && seconds < 10) {
            return "0" + minutes.toString() + ":0" + seconds.toString()
        } else if (time < 60 * 10 && seconds >= 10) {
            return "0" + minutes.toString() + ":" + seconds.toString()
        } else if (time < 60 * 100 && seconds < 10) {
            return minutes.toString() + ":0" + seconds.toString()
        } else if (time < 60 * 100 && seconds >= 10) {
            return minutes.toString() + ":" + seconds.toString()
        } else {
            return "100:00"
        }
    }
}
