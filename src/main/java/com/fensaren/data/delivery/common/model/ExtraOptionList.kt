package com.fensaren.data.delivery.common.model

/**
 * An extra group chosen on a delivery order's dish: option or needing (type), and its values.
 */
data class ExtraOptionList(
    val id: String = "",
    val name: String = "",
    val type: String? = null,
    val values: List<ExtraOptionValues>? = null,
)
