/*
 * Holds one combo group: an optional id and its product list, both nullable.
 */
package com.fensaren.module_delivery.common.model

data class DishComboGroupVO(
    val id: String? = null,
    val products : List<DishComboProductVO>? = null,
)
