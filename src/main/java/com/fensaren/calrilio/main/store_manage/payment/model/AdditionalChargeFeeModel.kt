/*
 * Holds the editable form state for one additional charge fee, with each field wrapped in Compose
 * snapshot state so edits trigger recomposition.
 */
package com.fensaren.calrilio.main.store_manage.payment.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Defaults give a blank name and value, no order type ticked, and the taken type
 * "order_amount_ratio".
 */
data class AdditionalChargeFeeModel(
    var name: MutableState<String> = mutableStateOf(""),
    var orderTypes: SnapshotStateList<MutableState<Boolean>> = mutableStateListOf(
        mutableStateOf(false),
        mutableStateOf(false),
        mutableStateOf(false),
        mutableStateOf(false)
    ),
    var takenType: MutableState<String> = mutableStateOf("order_amount_ratio"),
    var value: MutableState<String> = mutableStateOf(""),
)
