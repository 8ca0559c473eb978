/*
 * Stores the arguments for one shift summary item so a lazy list can render it later. renderItem
 * passes them unchanged to ShiftItemSummary.
 */
package com.fensaren.module_home.change_schedule.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class ShiftItemContent(
    private val selected: Boolean,
    private val onSelect: () -> Unit,
    private val borderColor: Long,
    private val fillColor: Long,
    private val count: Int
) {

    @Composable
    fun renderItem(scope: LazyItemScope) {
        ShiftItemSummary(
            selected,
            onSelect,
            borderColor,
            fillColor,
            count
        )
    }
}
