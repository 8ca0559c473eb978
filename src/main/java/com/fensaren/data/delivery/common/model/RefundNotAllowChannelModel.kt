package com.fensaren.data.delivery.common.model

/**
 * Payment platforms whose cash-on-delivery orders may not be refunded.
 */
data class RefundNotAllowChannelModel(
    var channel_list: List<String>? = null
)
