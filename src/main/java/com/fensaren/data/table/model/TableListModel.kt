package com.fensaren.data.table.model

/**
 * One page of the shop's tables.
 */
data class TableListModel(
    var items: List<TableListItemModel>? = null,
    var total: Int? = null,
)
