/*
 * Renders one entry of the unsettled-transactions list. It reads the transaction at the given
 * position from the view model, draws it with wyndMeGalneZaListItemView, and adds a divider below.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import ui.common.CommonDivider

class ShiftItemContent(
    private val model: ShiftViewModel,
) {
    @Composable
    operator fun invoke(
        items: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within unSettledTransactions, since the item is read by position.
        val item =
            model.unSettledTransactions[index]

        // The flag is true only when this item's device_id equals batchSettlementState, so only
        // the matching row is marked.
        wyndMeGalneZaListItemView(
            item,
            model.batchSettlementState.value == item.device_id,
        )

        CommonDivider()
    }
}
