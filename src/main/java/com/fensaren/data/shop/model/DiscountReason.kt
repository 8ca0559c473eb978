/*
 * A discount reason the cashier can pick: a preset one labelled by a string resource (custom
 * reasons), or one the shop typed (customContent); discount is the value it recommends.
 */
package com.fensaren.data.shop.model

data class DiscountReason(
    val type: String = "",
    val strResId: Int = 0,
    val customContent: String = "",
    val discount: String = "",
    val discountValue: String = "",
) {
    fun isCustom(): Boolean = type == "custom"
}
