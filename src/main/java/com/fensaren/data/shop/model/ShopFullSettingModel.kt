/*
 * Every setting of the shop in one answer (shop_full_setting), cached as JSON by ShopRepository.
 * ShopUtil splits it into the narrower models the screens use. Any part may be missing.
 */
package com.fensaren.data.shop.model

data class ShopFullSettingModel(
    val shop_id: String? = null,
    val gift_card_setting: GiftCardSetting? = null,
    val bar_tab_setting: BarTabSettingItemModel? = null,
    val operate_setting: OperateSetting? = null,
    val payment_setting: PaymentSetting? = null,
    val receipt_print_setting: ReceiptPrintSetting? = null,
    val shop_version_setting: ShopVersionSetting? = null,
    val shift_setting: ShiftSetting? = null,
    val online_order_status_setting: OnlineOrderStatusSetting? = null,
    val online_order_setting: OnlineOrderSetting? = null,
)
