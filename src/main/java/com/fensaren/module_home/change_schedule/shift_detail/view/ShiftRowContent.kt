/*
 * Fills a lazy row with chips for the view model's current shift info, capped at three. When more
 * entries exist, it appends one MoreIconContent item that receives the shared Boolean state.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

class ShiftRowContent(
    private val model: ShiftViewModel,
    private val state: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    // Shows at most three entries, followed by a "more" item when there are further ones.
    fun populateRow(lazyRow: LazyListScope) {
        val visible =
            model.currentShiftInfo.take(3)

        // Positional arguments give the count, no keys, and a null content type for every chip.
        lazyRow.items(
            visible.size,
            null,
            { null },
        ) {
            ShiftInfoChip(data = visible[it])
        }

        // For example, five entries show three chips and then the more item, while exactly three
        // show no more item.
        if (model.currentShiftInfo.size > 3) {
            lazyRow.item {
                MoreIconContent(state)
            }
        }
    }

    override fun invoke(lazyRow: LazyListScope) {
        populateRow(lazyRow)
    }
}
