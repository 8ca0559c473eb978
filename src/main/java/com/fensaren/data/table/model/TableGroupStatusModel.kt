package com.fensaren.data.table.model

/**
 * The status of one table group: how many of its tables wait for payment.
 */
data class TableGroupStatusModel(
    val group_id: String = "",
    val to_pay_count: Int? = null,
)
