package com.fensaren.data.cash_box.model

/**
 * One page of the cash drawer's operation records and how many there are in all.
 */
data class CashOperationModel(
    var items: List<CashRecordList>? = null,
    var total: Int? = null,
)
