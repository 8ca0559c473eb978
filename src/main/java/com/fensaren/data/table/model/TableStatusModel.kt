package com.fensaren.data.table.model

/**
 * How many tables are in one status (e.g. empty / to_confirm / to_pay).
 */
data class TableStatusModel(
    val table_status: String = "",
    val count: Int = 0,
)
