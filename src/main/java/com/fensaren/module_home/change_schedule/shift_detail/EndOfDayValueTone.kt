package com.fensaren.module_home.change_schedule.shift_detail

/** How a report value is coloured: over (positive) or short (negative). */
enum class EndOfDayValueTone {
    Positive,
    Negative,
}
