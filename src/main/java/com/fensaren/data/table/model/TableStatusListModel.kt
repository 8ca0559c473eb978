package com.fensaren.data.table.model

/**
 * How many tables are in each status.
 */
data class TableStatusListModel(
    var items: List<TableStatusModel>? = null,
)
