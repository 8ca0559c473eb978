/*
 * One workbench menu entry: an icon, a label, a suspending click action and a mutable enabled
 * flag.
 */
package com.fensaren.calrilio.main.model

data class V2WorkBenchMenuListItemModel(
    val iconRes: Int,
    val name: String,
    val onClickLogic: suspend () -> Unit,
    var enable: Boolean = true
)
