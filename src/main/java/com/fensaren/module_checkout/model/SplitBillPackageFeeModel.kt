/*
 * Wraps a package fee and its selection flag in Compose state, defaulting to zero and selected,
 * with helpers that copy into fresh state holders.
 */
package com.fensaren.module_checkout.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList

/**
 * packageFee 分桌单包厢费
 * isSelect 是否选中
 * */
data class SplitBillPackageFeeModel(
    var packageFee: MutableState<Long> = mutableStateOf(0L),
    var isSelect:MutableState<Boolean> = mutableStateOf(true),
)

/**
 * Builds new holders from the current values, unlike copy(), which would share them, so later
 * edits leave the source unchanged.
 */
fun SplitBillPackageFeeModel.deepCopy() = SplitBillPackageFeeModel(
    mutableStateOf(packageFee.value),
    mutableStateOf(isSelect.value)
)

fun List<SplitBillPackageFeeModel>.deepCopy():SnapshotStateList<SplitBillPackageFeeModel> = map { it.deepCopy() }.toMutableStateList()
