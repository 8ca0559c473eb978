/*
 * A serializable record of one tip on an order: its amount, method, record time, pre-auth and
 * settled flags, optional third-party transaction ids, and pre- and post-tip amounts.
 */
package com.fensaren.data.order.model.detail_v2

import java.io.Serializable

data class OrderDetailTipsDetailModel(
    var amount: Long?,
    var payment_method: String?,
    var record_at: Long?,
    val is_pre_auth: Boolean?,
    val is_settled: Boolean?,
    val third_party_trans_id: String? = null,
    val third_party_trans_id2: String? = null,
    var pre_tips_amount: Long?,
    var post_tips_amount: Long? // post tips
) : Serializable
