/*
 * A table group (area) to filter the tables by: its id (ALL for every table), name, how many
 * tables it has, and the size of its layout canvas.
 */
package com.fensaren.data.table.model

data class TableFilterGroupListItemModel(
    var group_id: String = "",
    var name: String? = null,
    var number_of_tables: Int? = null,
    var canvas: TableCanvasModel? = null,
)
