package com.fensaren.data.checkout.model

import com.fensaren.data.order.model.detail_v2.AdditionalCost
import com.fensaren.data.order.model.detail_v2.CalculateMethod
import com.fensaren.data.order.model.detail_v2.TaxModel

/**
 * The amounts of a checkout or bill: totals, fees, taxes, discounts, round-down and change.
 * version "v2" marks a checkout priced with the second fee model.
 */
data class OrderFare(
    var version: String? = null,
    var items_sub_total: Long = 0L,
    var dishes_total_excl_tax: Long? = null,
    var is_sale_price_inclusive_tax: Boolean? = null,
    var coupon_total: Long? = null,
    var cash_discount_total: Long? = null,
    var service_fee: FareServiceFee? = null,
    var gratuity: FareServiceFee? = null,
    var commission_fee_total: Long? = null,
    var package_fee: Long? = null,
    var taxes: List<CheckoutTaxModel>? = null,
    var dishes_taxes: List<CheckoutTaxModel>? = null,
    var round_down_total: Long = 0L,
    var display_total: Long = 0L,
    var change_total: Long = 0L,
    var dual_price_list: List<FareDualPrice>? = null,
)

/**
 * A fee of a fare (its service fee, its gratuity): amount, rate (percent text), tax and how it is
 * calculated.
 */
data class FareServiceFee(
    var name: String? = null,
    var amount: Long? = null,
    var rate: String? = null,
    var tax: TaxModel? = null,
    var cal_method: CalculateMethod? = null,
)

/**
 * The fare's fees under one price type (cash or card) of dual pricing.
 */
data class FareDualPrice(
    var type: String = "",
    var package_fee: Long? = null,
    var additional_costs: List<AdditionalCost>? = null,
)
