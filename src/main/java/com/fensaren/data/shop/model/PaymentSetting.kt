/*
 * The shop's payment setting as the server sends it. Every part may be missing.
 */
package com.fensaren.data.shop.model

data class PaymentSetting(
    val additional_costs_list: List<AdditionalCostsListModel>? = null,
    val currency_setting: CurrencySettingModel? = null,
    val pay_channel_list: List<PayChannelListModel>? = null,
    val payment_method: List<String>? = null,
    val qr_code_channel_list: List<QRCodeChannelModel>? = null,
    val rounding_setting: RoundingSetting? = null,
    val discount_option_list: List<DiscountOptionModel>? = null,
    val special_discount_setting_list: List<SpecialDiscountSettingModel>? = null,
    val package_fee: PackageFeeModel? = null,
    val service_fee: PaymentServiceFeeModel? = null,
    val tax_setting: TaxSettingModel? = null,
    val tips: TipsSettingModel? = null,
    val dual_price: DualPriceModel? = null,
)
