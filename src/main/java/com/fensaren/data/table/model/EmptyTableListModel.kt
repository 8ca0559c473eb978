/*
 * Holds a nullable, replaceable list of TableListItemModel entries in empty_table_list.
 */
package com.fensaren.data.table.model

data class EmptyTableListModel(
    var empty_table_list: List<TableListItemModel>? = null
)
