package com.fensaren.export_db.entity

/**
 * The taxes of a dish.
 */
data class TaxInfo(
    var tax_ids: List<String>? = null,
)
