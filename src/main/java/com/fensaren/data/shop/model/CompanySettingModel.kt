package com.fensaren.data.shop.model

/**
 * The company's setting: gift cards.
 */
data class CompanySettingModel(
    val gift_card_setting: GiftCardSetting? = null,
    val receipt_print_setting: ReceiptPrintSetting? = null,
)
