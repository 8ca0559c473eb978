package com.fensaren.data.change_schedule.model

import androidx.compose.runtime.MutableState

/**
 * One staff member's part of the enter-tips list: the name, the transactions
 * ([enterTipsList]) and how many of them the list shows ([showEnterTipsListIndex]).
 */
data class StaffEnterTipsModel(
    val staffName: String,
    val enterTipsList: MutableList<EnterTipsItemModel>,
    val showEnterTipsListIndex: MutableState<Int>,
)
