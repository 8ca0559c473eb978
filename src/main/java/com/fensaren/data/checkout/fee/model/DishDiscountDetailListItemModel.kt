package com.fensaren.data.checkout.fee.model

/**
 * The part of an order discount that falls on one dish (by id and special discount name), in
 * minor units without tax.
 */
data class DishDiscountDetailListItemModel(
    val id: String = "",
    val amount: Long = 0L,
    val isTaxFree: Boolean = false,
    val specialDiscountName: String = "",
)
