/*
 * Nullable record of who cancelled an order, why, and when.
 */
package com.fensaren.data.order.model.detail_v4

data class OrderCancelInfo(
    val canceler_id: String?,
    val canceler: String?,
    val reason_enum: String?,
    val reason_message: String?,
    val cancelled_at: Long?,
)
