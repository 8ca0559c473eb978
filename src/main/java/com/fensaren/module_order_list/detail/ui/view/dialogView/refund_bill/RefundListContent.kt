/*
 * Shows the view model's refund transactions as a vertical scrolling list, one
 * RefundTransactionItemView per entry, with the scroll position kept in the caller's
 * LazyListState.
 */
package com.fensaren.module_order_list.detail.ui.view.dialogView.refund_bill

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

@Composable
internal fun RefundListContent(
    state: LazyListState,
    model: OrderOperationViewModel
) {
    // Pads 20dp on the sides and bottom, none on top, with 16dp between rows.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = state,
        contentPadding = PaddingValues(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Draws one row per entry in refundTransactions, so an empty collection shows no rows.
        items(model.refundTransactions) { item ->
            RefundTransactionItemView(item)
        }
    }
}
