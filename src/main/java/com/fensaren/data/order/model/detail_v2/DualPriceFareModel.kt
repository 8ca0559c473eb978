package com.fensaren.data.order.model.detail_v2

/**
 * The price for one price type (cash_price / card_price), and the order's fare at that price: the
 * same fields as [OrderDetailFareModel].
 */
data class DualPriceFareModel(
    var type: String = "",
    var sale_price: Long = 0L,
    var dishes_total: Long = 0L,
    var dishes_total_excl_tax: Long? = null,
    var receivable_total: Long = 0L,
    var package_fee: Long = 0L,
    var service_fee: ServiceFeeModel? = null,
    var gratuity: OrderFeeItemModel? = null,
    var taxes: List<TaxModel>? = null,
    var dishes_taxes: List<TaxModel>? = null,
    var additional_costs: List<AdditionalCost>? = null,
)
