package com.fensaren.data.delivery.common.model

/**
 * Payment platforms whose online orders may be refunded.
 */
data class RefundAllowChannelModel(
    var channel_list: List<String>? = null
)
