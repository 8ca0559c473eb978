/*
 * One payment of an order (one checkout record): what was paid, the change given and how.
 */
package com.fensaren.data.order.model.detail_v2

data class PayRecord(
    var checkout_record_id: String? = null,
    var amount: Long = 0L,
    var change_amount: Long = 0L,
    var change_info: PayChangeInfo? = null,
    var pay_amount_infos: List<PayInfo>? = null,
)

/**
 * How the change was given back (change_method is a pay channel).
 */
data class PayChangeInfo(
    var change_method: String? = null,
)
