/*
 * One ongoing order in the home screen's list: its type, table or pick-up code, bar tab, diners
 * and who ordered.
 */
package com.fensaren.data.order.model

data class OngoingOrderItemModel(
    var order_id: String = "",
    var order_type: String? = null,
    var table_num: String? = null,
    var pick_up_code: String? = null,
    var bar_tab_name: String? = null,
    var number_of_diners: Int? = null,
    var order_by: String? = null,
    var table_id: String? = null,
    /** False for an order without a table (takeaway, pick-up, delivery). */
    var is_table_order: Boolean = true,
    /** Where the order came from, e.g. "pos", "kiosk", "e-menu" or "calrilio" (the shop's own online delivery). */
    var origin: String? = null,
    var dishes_num: Int? = null,
    /** The order's total in the currency's smallest unit. */
    var total_price: Long = 0L,
    /** Minutes since the order was placed. */
    var duration: Long = 0L,
    /** Whether the customer has urged (chased) the order. */
    var is_urge: Boolean = false,
    /** The status line the order's card shows (e.g. awaiting confirmation); empty for none. */
    var status_text: String? = null,
)

/** An order on a bar tab, which carries the tab's name. */
fun isBarTab(order: OngoingOrderItemModel): Boolean = !order.bar_tab_name.isNullOrEmpty()

/** The status line of the order's card, or "" when there is none to show. */
fun showStatus(order: OngoingOrderItemModel): String = order.status_text.orEmpty()

/** An order of the shop's own online delivery service, which opens in the delivery module. */
fun OngoingOrderItemModel.isCalriLioDeliveryOrder(): Boolean = origin == "calrilio"
