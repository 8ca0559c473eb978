package com.fensaren.data.order.model.detail_v4.ext

import com.fensaren.data.order.model.detail_v2.BillTransactionModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.data.order.model.detail_v4.OrderDetailV4

/**
 * The order belongs to a bar tab; a null order does not.
 */
fun OrderDetailV4?.isBarTabOrder(): Boolean = !this?.bar_tab_id.isNullOrEmpty()

/**
 * Every transaction of every bill of the order, bill by bill; null when the order has no bills.
 */
fun OrderDetailV4.flatTransactionList(): List<BillTransactionModel>? =
    bill_list?.flatMap { it.transaction_list.orEmpty() }

/**
 * The order holds a transaction taken through a payment channel, which a refund can be sent back
 * to online (as OrderDetailModel.containsPaymentMethods4OnlineRefunds for the classic detail).
 */
fun OrderDetailV4?.containsPaymentMethods4OnlineRefunds(): Boolean =
    this?.flatTransactionList().orEmpty().any { !it.pay_channel.isNullOrEmpty() }

/**
 * The same order in the classic detail form (OrderDetailModel) that the detail screens read: its
 * ids, statuses, table, customer, bar tab, fare, flags, bills and sub-orders.
 */
fun OrderDetailV4.transferToV3(): OrderDetailModel = OrderDetailModel().also { detail ->
    detail.orderId = order_id
    detail.orderType = type.orEmpty()
    detail.status = status.orEmpty()
    detail.origin = origin
    detail.order_by = order_by
    detail.pickUpCode = pick_up_code
    detail.table = table
    detail.crm_user = customer
    detail.bar_tab_id = bar_tab_id
    detail.bar_tab_info = bar_tab_info
    detail.fare = fare
    detail.flag = flag
    detail.invoice_info = invoice_info
    detail.billList = bill_list
    detail.subOrders = sub_order_list?.map {
        SubOrderModel(
            id = it.id.orEmpty(),
            parent_order_id = order_id,
            type = it.type,
            status = it.status,
            remark = it.remark,
            createAt = it.create_at ?: 0L,
            dishesItems = it.dishes_items,
        )
    }
}
