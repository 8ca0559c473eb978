package com.fensaren.data.table.model

/**
 * The status of each table group of the shop.
 */
data class TableGroupStatusListModel(
    var items: List<TableGroupStatusModel> = emptyList(),
)
