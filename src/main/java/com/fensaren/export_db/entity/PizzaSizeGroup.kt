package com.fensaren.export_db.entity

/**
 * The sizes a pizza comes in.
 */
data class PizzaSizeGroup(
    val id: String? = null,
    val name: String? = null,
    val sizes: List<PizzaSizeGroupItem>? = null,
)
