package com.fensaren.data.shop.model

/**
 * Whether tables use QR codes.
 */
data class TableQRSettingModel(
    val table_qr_code: Boolean = false,
)
