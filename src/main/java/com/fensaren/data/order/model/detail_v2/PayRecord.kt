/*
 * One payment of an order (one checkout record): what was paid, the change given and how, and,
 * for a bill of a split checkout, what that bill covered.
 */
package com.fensaren.data.order.model.detail_v2

data class PayRecord(
    var checkout_record_id: String? = null,
    var amount: Long = 0L,
    var change_amount: Long = 0L,
    var change_info: PayChangeInfo? = null,
    var pay_amount_infos: List<PayInfo>? = null,
    // What this one bill (of a split checkout) covered: its seat, amounts, fees, taxes and
    // discounts, who took it and when (milliseconds).
    var seat_number: String? = null,
    var payable_amount: Long = 0L,
    var dishes_paid_amount: Long = 0L,
    var dishes_total_excl_tax: Long = 0L,
    var discount_total: Long = 0L,
    var discount_amount: Long = 0L,
    var special_discount_list: List<OrderFeeItemModel>? = null,
    var coupon_total: Long? = null,
    var cash_discount_total: Long? = null,
    var round_down_amount: Long = 0L,
    var paid_service_fee: ServiceFeeModel? = null,
    var paid_package_fee: Long? = null,
    var paid_taxes: List<TaxModel>? = null,
    var paid_dishes_taxes: List<TaxModel>? = null,
    var temporary_charge_list: List<OrderFeeItemModel>? = null,
    var additional_costs: List<AdditionalCost>? = null,
    var commission_fee_list: List<OrderFeeItemModel>? = null,
    var cashier_name: String = "",
    var pay_at: Long = 0L,
)

/**
 * How the change was given back (change_method is a pay channel).
 */
data class PayChangeInfo(
    var change_method: String? = null,
    // Whether the change's pay channel may still be changed.
    var allow_edit: Boolean? = null,
)
