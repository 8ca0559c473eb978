package com.fensaren.data.checkout.model

/**
 * One checkout of an order's history: its dishes, fare, discounts, charges, payments, time and
 * cashier, and the seat it paid for when the order was split by seat.
 */
data class CheckoutHistoryModel(
    var id: String = "",
    var seat_number: String? = null,
    var fare: OrderFare = OrderFare(),
    var create_at: Long = 0L,
    var operator_info: OperatorInfo = OperatorInfo(),
    var payment_info_list: List<PaymentInfoList>? = null,
    var discount_info: DiscountInfo? = null,
    var dishes_item_list: List<DishesItem> = listOf(),
    var additional_costs_list: List<AdditionalCostsList>? = null,
    var temporary_charge_list: List<AdditionalCostsList>? = null,
    var special_discount_list: List<AdditionalCostsList>? = null,
)

/** A checkout priced with the second fee model. */
fun CheckoutHistoryModel.isFeeV2(): Boolean = fare.version == "v2"

@JvmName("isFeeV2Of")
fun isFeeV2(model: CheckoutHistoryModel): Boolean = model.isFeeV2()
