/*
 * One named extra value with optional quantity and price, all defaulting to null.
 */
package com.fensaren.module_order_list.common.model

data class ExtraValueVO(
    val name: String? = null,
    val quantity: Int? = null,
    val price: Long? = null,
)
