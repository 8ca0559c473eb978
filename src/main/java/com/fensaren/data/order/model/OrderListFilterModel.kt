/*
 * One choice of an order list filter: what it filters on and picks, the label (a string resource,
 * or stringContent when the label is not a resource), its colour, and the value sent to the server
 * when the choice is not one of the fixed sub types.
 */
package com.fensaren.data.order.model

import androidx.compose.ui.graphics.Color

data class OrderListFilterModel(
    val filterType: FilterType,
    val filterSubType: FilterSubType,
    val stringRes: Int = 0,
    val color: Color? = null,
    val stringContent: String? = null,
    val filterSubTypeValue: String? = null,
)
