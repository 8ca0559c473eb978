/*
 * Tax line with a nullable Long amount, while name and rate stay strings.
 */
package com.fensaren.data.order.model.detail_v2

data class CheckoutInfoTaxModel(
    val amount: Long?,
    val name: String?,
    val rate: String?
)
