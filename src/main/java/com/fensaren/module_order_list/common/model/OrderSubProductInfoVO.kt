/*
 * One product line: a replaceable, mutable dish list and an optional seat number.
 */
package com.fensaren.module_order_list.common.model

data class OrderSubProductInfoVO(
    var dishesList: MutableList<DishesItemVO>?,
    val seatNumber: String? = null,
)
