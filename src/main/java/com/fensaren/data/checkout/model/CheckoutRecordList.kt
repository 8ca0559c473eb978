/*
 * Holds one checkout record: its fare, operator, creation time, payments, dishes and discounts.
 * The three charge and discount lists share one element type and default to null, unlike the empty
 * payment and dish lists.
 */
package com.fensaren.data.checkout.model

data class CheckoutRecordList(
    var fare: OrderFare = OrderFare(),
    var create_at: Long? = 0L,
    var operator_info: OperatorInfo = OperatorInfo(),
    var payment_info_list: List<PaymentInfoList> = listOf(),
    var discount_info: DiscountInfo? = null,
    var dishes_item_list: List<DishesItem> = listOf(),
    var additional_costs_list: List<AdditionalCostsList>?=null,
    var temporary_charge_list: List<AdditionalCostsList>?=null,
    var special_discount_list: List<AdditionalCostsList>?=null
)
