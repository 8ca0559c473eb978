/*
 * The shop's payment configuration: currency, pay channels, QR channels, rounding, discounts,
 * fees, tax, tips and dual pricing. The server sends it in the PaymentSetting form; the app keeps
 * it in this form (see ShopUtil.toPaymentConfigurationModel), with the currency also flattened
 * into currency1, decimalPlaces and decimalSeparator.
 */
package com.fensaren.data.shop.model

data class PaymentConfigurationModel(
    var additional_costs_list: MutableList<AdditionalCostsListModel>? = mutableListOf(),
    var currency1: String = "",
    var decimalPlaces: Int = 0,
    var decimalSeparator: String = "",
    var pay_channel_list: MutableList<PayChannelListModel>? = mutableListOf(),
    var methodEnumList: List<String>? = listOf(),
    var qr_code_channel_list: List<QRCodeChannelModel>? = listOf(),
    var rounding_setting: RoundingSetting? = RoundingSetting(),
    var discount_option_list: List<DiscountOptionModel>? = null,
    var currencySetting1: CurrencySettingModel? = null,
    var special_discount_setting_list: List<SpecialDiscountSettingModel>? = null,
    var package_fee: PackageFeeModel? = null,
    var service_fee: PaymentServiceFeeModel? = null,
    var tax_setting: TaxSettingModel? = null,
    var tips: TipsSettingModel? = null,
    var dual_price: DualPriceModel? = null,
    var cc_cost: CcCostSettingModel? = null,
) {
    /**
     * The currency setting as the server names it, built from currencySetting1.
     */
    val currency_setting: CurrencySettingModel?
        get() = currencySetting1

    /**
     * The pay channels, under the name that the order and shift screens read.
     */
    val payChannelList: MutableList<PayChannelListModel>?
        get() = pay_channel_list
}

/**
 * The price type (e.g. cash_price / card_price) that dual pricing gives the pay channel with this
 * id, or null when dual pricing names no such channel.
 */
fun PaymentConfigurationModel.getDualPriceType(payChannelId: String?): String? {
    return dual_price?.pay_channel_list?.firstOrNull { it.id == payChannelId }?.price_type
}

@JvmName("dualPriceTypeOf")
fun getDualPriceType(paymentConfiguration: PaymentConfigurationModel?, payChannelId: String?): String {
    return paymentConfiguration?.getDualPriceType(payChannelId).orEmpty()
}

/**
 * The shop's credit-card cost setting: whether the card processing cost is passed on.
 */
data class CcCostSettingModel(
    var enable: Boolean? = null,
)
