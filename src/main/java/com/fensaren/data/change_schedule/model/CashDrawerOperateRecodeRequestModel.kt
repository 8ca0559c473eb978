/*
 * A query of the cash drawer's pay ins and pay outs (operation_type) of a shift or a time range,
 * one page at a time.
 */
package com.fensaren.data.change_schedule.model

data class CashDrawerOperateRecodeRequestModel(
    var shop_id: String? = null,
    var shift_id: String? = null,
    // pay_in / pay_out
    var operation_type: String? = null,
    var start_at: Long? = null,
    var end_at: Long? = null,
    var page: Int = 1,
    var page_size: Int = 20,
)
