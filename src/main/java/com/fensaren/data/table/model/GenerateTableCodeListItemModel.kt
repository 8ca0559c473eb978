package com.fensaren.data.table.model

/**
 * One table with the temporary code generated for it.
 */
data class GenerateTableCodeListItemModel(
    var table_id: String? = null,
    var table_num: String? = null,
    var table_code_list: List<TableCodeItemModel>? = null,
)
