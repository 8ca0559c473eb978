/*
 * Wraps a nullable list of ExtraValueVO entries, defaulting to null.
 */
package com.fensaren.module_order_list.common.model

data class ExtraOptionVO(
    val values: List<ExtraValueVO>? = null,
)
