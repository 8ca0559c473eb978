/*
 * Wraps a list of SettleItem entries; the list itself may be null.
 */
package com.fensaren.data.change_schedule.model

data class SettlementListModel(
    val items: List<SettleItem>? = null
)
