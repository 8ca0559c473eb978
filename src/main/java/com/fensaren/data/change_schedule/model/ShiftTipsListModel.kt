package com.fensaren.data.change_schedule.model

/**
 * The tips of a shift: their total and the tips one by one.
 */
data class ShiftTipsListModel(
    var tips_total: Long? = null,
    var tips_list: List<ShiftTipsModel>? = null,
)
