/*
 * Groups the values needed for a settlement update into one immutable object.
 */
package com.fensaren.data.change_schedule.model

/**
 * Quantities, response data and remark have defaults, so callers must supply only the remaining
 * fields.
 */
data class TransactionSettleUpdateModel(
    val settlement_method: String,
    val amount: Long,
    val quantity: Int = 0,
    val device_id: String,
    val device_name: String,
    val gateway_amount: Long,
    val gateway_quantity: Int = 0,
    val method: String,
    val platform: String,
    val response_data: String = "",
    val status: String,
    val remark: String = ""
)
