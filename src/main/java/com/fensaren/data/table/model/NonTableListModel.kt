package com.fensaren.data.table.model

/**
 * The things on the shop's table layout that are not tables.
 */
data class NonTableListModel(
    var items: List<NonTableListItemModel> = emptyList(),
)
