package com.fensaren.data.order.model.detail_v2

/**
 * Every field has a default, so a no-argument instance reads as a failure with empty code and
 * message.
 */
data class BillRefundTransactionResultModel(
    var err_code: String = "",
    var err_msg: String = "",
    var is_success: Boolean = false,
    /** The channel of the payment refunded (the success view names it). */
    var pay_channel: String? = null,
)
