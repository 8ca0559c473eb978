/*
 * Names one paid extra by id and name, with its Long sale price.
 */
package com.fensaren.module_order.common.model

data class ExtraNeedings(
    val id: String = "",
    val name: String = "",
    val salePrice: Long = 0,
)
