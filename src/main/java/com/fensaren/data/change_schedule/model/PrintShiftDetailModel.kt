/*
 * What a shift report prints: the shift, the totals of dishes sold and refunded, the categories
 * and dishes sold and refunded, and the PAX card checkouts.
 */
package com.fensaren.data.change_schedule.model

data class PrintShiftDetailModel(
    var shift_info: ShiftInfoItemModel = ShiftInfoItemModel(),
    var total_summary: PrintShiftTotalSummaryModel? = null,
    var sold_category: List<ProductCategoryModel>? = null,
    var sold_dishes: List<ProductSkuModel>? = null,
    var refunded_dishes: List<ProductSkuModel>? = null,
    var pax_checkout_infos: List<PaxCheckoutInfoModel>? = null,
)

/**
 * The totals a shift report prints: paid and refunded amounts, dishes sold and refunded.
 */
data class PrintShiftTotalSummaryModel(
    var pay_amount: Long = 0L,
    var refund_amount: Long = 0L,
    var sold_dishes_quantity: Int = 0,
    var sold_dishes_amount: Long = 0L,
    var refunded_dishes_quantity: Int = 0,
    var refunded_dishes_amount: Long = 0L,
)
