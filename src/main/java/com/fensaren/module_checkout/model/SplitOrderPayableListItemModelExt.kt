/*
 * Returns the card amount when isCard is true, otherwise the cash amount.
 */
@file:JvmName("SplitOrderPayableListItemModelKt")

package com.fensaren.module_checkout.model

fun SplitOrderPayableListItemModel.getAmount(isCard: Boolean): Long {
    return if (isCard) {
        amountCard
    } else {
        amount
    }
}
