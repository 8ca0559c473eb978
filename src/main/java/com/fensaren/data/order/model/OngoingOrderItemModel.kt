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
)
