/*
 * Records one chosen option by its option id, name and values id.
 */
package com.fensaren.module_order.common.model

data class ExtraOptions(
    val optionId: String = "",
    val name: String = "",
    val valuesId: String = "",
)
