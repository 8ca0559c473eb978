/*
 * Holds a round-down choice: selected index as Compose state, plus rule and unit strings.
 */
package com.fensaren.calrilio.main.store_manage.payment.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

data class RoundDownModel(
    var selectIndex: MutableState<Int> = mutableStateOf(0),
    var rule:String = "floor",
    var unit: String = "percentile",
)
