package com.fensaren.data.table.model

/**
 * The temporary codes generated for tables.
 */
data class GenerateTableCodeModel(
    var items: List<GenerateTableCodeListItemModel>? = null,
)
