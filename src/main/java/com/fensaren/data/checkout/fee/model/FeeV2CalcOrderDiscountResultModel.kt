package com.fensaren.data.checkout.fee.model

/**
 * A fee v2 order discount: the total without tax and its share on each dish.
 */
data class FeeV2CalcOrderDiscountResultModel(
    var totalDiscountAmount: Long = 0L,
    val dishDiscountDetailList: MutableList<DishDiscountDetailListItemModel> = arrayListOf(),
)
