package com.fensaren.data.shop.model

/**
 * One QR-code payment channel of the shop.
 */
data class QRCodeChannelModel(
    var enum: String? = null,
    var is_enum: Boolean? = null,
    var is_open: Boolean = false,
    var name: String? = null,
)
