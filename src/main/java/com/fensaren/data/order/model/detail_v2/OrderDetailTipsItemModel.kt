/*
 * Data holder for one checkout's tips entry, with shift staff and payment details.
 */
package com.fensaren.data.order.model.detail_v2

/**
 * All fields are nullable, so readers must handle absent values.
 */
data class OrderDetailTipsItemModel(
    var checkout_amount: Long?,
    var checkout_at: Long?,
    var checkout_record_id: String?,
    var is_shift_end: Boolean?,
    var shift_staff_id: String?,
    var shift_staff_name: String?,
    var is_checkout_contains_cash_pay: Boolean?,
    var tips_details: OrderDetailTipsDetailModel?,
    val third_party_payment_list: List<String>?,
    val bill_no: String?
)
