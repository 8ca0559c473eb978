package com.fensaren.data.order.model.detail

/**
 * The specification (SKU attribute) a dish line was ordered in.
 */
data class SkuAttribute(
    val id: String? = null,
    val name: String? = null,
)
