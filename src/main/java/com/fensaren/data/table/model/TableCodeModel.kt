package com.fensaren.data.table.model

/**
 * The codes of a table; the order screen's more menu counts its temporary ones.
 */
class TableCodeModel(
    var items: List<TableCodeItemModel>? = null,
)
