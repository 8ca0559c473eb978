package com.fensaren.data.change_schedule.model

/**
 * The answer of the third-party settle record list: one page of the settlement records that the
 * server holds (the auto batch settlement history's server view reads them).
 */
class ServerSettleRecordModel(
    var items: List<TransactionItem>? = null,
)
