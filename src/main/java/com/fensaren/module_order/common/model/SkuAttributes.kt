/*
 * Immutable attribute record made of id, name and valueId strings.
 */
package com.fensaren.module_order.common.model

data class SkuAttributes(
    val id: String = "",
    val name: String = "",
    val valueId:String = ""
)
