package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.lazy.LazyListScope
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import ui.common.CommonDivider

/**
 * Adds every un-settled transaction as a [GalneZaListItem] followed by a [CommonDivider].
 */
private class ColumnItemsBuilder(
    private val viewModel: ShiftViewModel
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.addColumnItems()
    }

    private fun LazyListScope.addColumnItems() {
        // The list is indexed by position, so size and lookup must read the same
        // unSettledTransactions list.
        items(viewModel.unSettledTransactions.size) { index ->
            val item = viewModel.unSettledTransactions[index]
            // The flag is true only for the transaction whose device_id equals
            // batchSettlementState's value.
            GalneZaListItem(
                item,
                viewModel.batchSettlementState.value == item.device_id
            )
            // A divider follows every item, including the last.
            CommonDivider()
        }
    }
}
