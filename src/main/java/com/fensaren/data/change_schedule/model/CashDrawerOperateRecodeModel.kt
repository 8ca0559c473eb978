package com.fensaren.data.change_schedule.model

/**
 * One pay in or pay out of the cash drawer: who, how much, the note and when.
 */
data class CashDrawerOperateRecodeModel(
    var creator: String? = null,
    var amount: Long? = null,
    var notes: String? = null,
    var create_at: Long? = null,
)
