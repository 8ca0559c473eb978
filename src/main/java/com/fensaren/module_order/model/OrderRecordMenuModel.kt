package com.fensaren.module_order.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * One entry of the order record menu. An entry with child entries only groups them and is no page
 * itself; every other entry is one page, found by its key.
 */
data class OrderRecordMenuModel(
    val name: Int,
    val key: String,
    val childMenus: List<OrderRecordMenuModel>? = null,
    val isExpand: MutableState<Boolean> = mutableStateOf(false),
    val isChild: Boolean = false,
)
