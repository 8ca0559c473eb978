package com.fensaren.data.cash_box.model

/**
 * One operation record of the cash drawer, as a page of CashOperationModel lists it and the cash
 * history shows it: when (create_at, milliseconds), who (creator), how much, pay in or pay out
 * (operation_type) and the note.
 */
class CashRecordList(
    var create_at: Long = 0L,
    var creator: String = "",
    var amount: Long = 0L,
    var operation_type: String = "",
    var notes: String = "",
)
