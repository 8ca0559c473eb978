package com.fensaren.data.order.model.detail_v2

import com.fensaren.data.checkout.model.DishesItem
import com.fensaren.data.crm.model.CustomerModel

/**
 * One bill of an order as the order's bill list shows it: its number and amounts, how it was paid
 * and by whom, the change given, its dishes, fare, customer, transactions and refund.
 */
data class OrderBillModel(
    var id: String? = null,
    var bill_number: String? = null,
    var amount: Long? = null,
    var order_amount: Long? = null,
    var checkout_method: String? = null,
    var change_amount: Long? = null,
    var change_method: String? = null,
    var operator: String? = null,
    var time_at: Long? = null,
    var is_refunded: Boolean? = null,
    var dishes_list: List<DishesItem>? = null,
    var fare: OrderDetailFareModel? = null,
    var customer: CustomerModel? = null,
    var transaction_list: List<BillTransactionModel>? = null,
    var refund_info: BillRefundInfoModel? = null,
)
