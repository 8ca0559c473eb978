/*
 * Immutable holder of cancellation data, where every field is nullable.
 */
package com.fensaren.module_order_list.common.model

data class CancelInfoVO(
    val totalAmount: Long?,
    val server: String?,
    val reason: String?,
    val cancelTime: Long?
)
