package com.fensaren.data.table.model

/**
 * The table groups (areas) of the shop to filter the tables by.
 */
data class TableFilterGroupListModel(
    var items: List<TableFilterGroupListItemModel> = emptyList(),
)
