/*
 * The payment of an order: what is payable and paid (dishes, fees, taxes), the discounts, whether
 * it is settled and the pay records.
 */
package com.fensaren.data.order.model.detail_v2

data class PaymentInfo(
    var is_settled: Boolean? = null,
    var payment_method: String? = null,
    var checkout_method: String? = null,
    var enum: String? = null,
    var platform: String? = null,
    var payable_amount: Long? = null,
    var dishes_paid_amount: Long? = null,
    var dishes_paid_amount_excl_tax: Long? = null,
    var discount_total: Long? = null,
    var discount_amount: Long? = null,
    var special_discount_total: Long? = null,
    var coupon_total: Long? = null,
    var cash_discount_total: Long? = null,
    var round_down_amount: Long? = null,
    var temporary_charge_amount: Long? = null,
    var additional_costs_paid_amount: Long? = null,
    var paid_service_fee: ServiceFeeModel? = null,
    var paid_package_fee: Long? = null,
    var paid_taxes: List<TaxModel>? = null,
    var paid_dishes_taxes: List<TaxModel>? = null,
    var unpaid_service_fee: ServiceFeeModel? = null,
    var pay_records: List<PayRecord>? = null,
    var pay_amount_infos: List<PayInfo>? = null,
)
