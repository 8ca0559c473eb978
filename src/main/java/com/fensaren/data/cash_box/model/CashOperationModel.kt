package com.fensaren.data.cash_box.model

/**
 * One page of the cash drawer's operation records, how many there are in all, and the totals paid
 * in and paid out over all of them.
 */
data class CashOperationModel(
    var items: List<CashRecordList>? = null,
    var total: Int? = null,
    var total_pay_in: Long? = null,
    var total_pay_out: Long? = null,
)
