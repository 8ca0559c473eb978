/*
 * Extension functions that turn an AdditionalCostModel into a request item and duplicate it.
 * createSplitCheckoutParam appends the current name, amount and tax params to the caller's list
 * and returns that same list, so repeated calls add more items; the isSelect flag is not carried
 * over.
 */
@file:JvmName("AdditionalCostModelKt")

package com.fensaren.module_checkout.model

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.toMutableStateList
import com.fensaren.data.shop.model.AdditionalCostsListModel

fun AdditionalCostModel.createSplitCheckoutParam(
    additionalCostList: MutableList<AdditionalCostsListModel>,
): List<AdditionalCostsListModel> {
    additionalCostList.add(
        AdditionalCostsListModel(
            name = name.value,
            amount = amount.value,
            taxParams = taxParams.value
        )
    )
    return additionalCostList
}

/**
 * Every state holder is new, so editing the copy leaves the source unchanged. However, the
 * TaxParamsModel held by taxParams is the same object in both.
 */
fun AdditionalCostModel.deepCopy(): AdditionalCostModel {
    return AdditionalCostModel(
        name = mutableStateOf(name.value),
        amount = mutableStateOf(amount.value),
        isSelect = mutableStateOf(isSelect.value),
        calMethod = calMethod?.copy(),
        tax = tax?.copy(),
        taxParams = mutableStateOf(taxParams.value),
        originalUnpaidAdditionalCostModel = originalUnpaidAdditionalCostModel?.copy(),
    )
}

/**
 * Copies every element into a SnapshotStateList so Compose sees items being added and removed; an
 * empty list gives an empty state list.
 */
fun List<AdditionalCostModel>.deepCopy(): SnapshotStateList<AdditionalCostModel> {
    return map { it.deepCopy() }.toMutableStateList()
}
