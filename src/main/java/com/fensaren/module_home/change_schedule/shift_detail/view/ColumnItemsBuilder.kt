package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.lazy.LazyListScope
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import galneza.ui.GalneZaListItemView
import ui.common.CommonDivider

/**
 * Adds every un-settled transaction as a [GalneZaListItemView] followed by a [CommonDivider].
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
            GalneZaListItemView(
                item,
                viewModel.batchSettlementState.value == item.device_id
            )
            // A divider follows every item, including the last.
            CommonDivider()
        }
    }
}

/** The settlement list's rows: one per unsettled transaction of the shift. */
internal fun LazyListScope.galneZaItems(viewModel: ShiftViewModel) = ColumnItemsBuilder(viewModel).invoke(this)
