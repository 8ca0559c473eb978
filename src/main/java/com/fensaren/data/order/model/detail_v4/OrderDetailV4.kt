/*
 * The detail of an order as order detail v4 answers it (order history): the order and its
 * statuses, table, customer, bar tab, fare, bills, sub orders and cancellation.
 */
package com.fensaren.data.order.model.detail_v4

import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.model.InvoiceInfoModel
import com.fensaren.data.order.model.detail_v2.OrderBarTabInfoModel
import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel
import com.fensaren.data.order.model.detail_v2.OrderDetailFareModel
import com.fensaren.data.order.model.detail_v2.OrderDetailTableModel
import com.fensaren.data.order.model.detail_v2.OrderFlagModel
import com.google.gson.annotations.SerializedName

data class OrderDetailV4(
    var order_id: String = "",
    var type: String? = null,
    // e.g. PAID / CANCELLED / REFUNDED
    var status: String? = null,
    @SerializedName("order_status")
    var orderStatus: String? = null,
    @SerializedName("paid_status")
    var paidStatus: String? = null,
    @SerializedName("meal_prepare_status")
    var mealPrepareStatus: String? = null,
    @SerializedName("fulfillment_status")
    var fulfillmentStatus: String? = null,
    var origin: String? = null,
    var order_by: String? = null,
    var pick_up_code: String? = null,
    var number_of_diners: Int? = null,
    var create_at: Long = 0L,
    var reminder_due_date: Long? = null,
    var table: OrderDetailTableModel? = null,
    var customer: CustomerModel? = null,
    var bar_tab_id: String? = null,
    var bar_tab_info: OrderBarTabInfoModel? = null,
    var fare: OrderDetailFareModel = OrderDetailFareModel(),
    var flag: OrderFlagModel? = null,
    var invoice_info: InvoiceInfoModel? = null,
    var bill_list: List<OrderDetailBillModel>? = null,
    var sub_order_list: List<OrderDetailV4SubOrder>? = null,
    var cancel_info: OrderCancelInfo? = null,
)
