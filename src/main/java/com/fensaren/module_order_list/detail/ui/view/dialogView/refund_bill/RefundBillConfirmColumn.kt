/*
 * Shows the view model's refund bills as a scrolling column that fills its parent, with 20dp side
 * and bottom padding and 16dp between items. Calling an instance runs renderColumn, which builds
 * the LazyColumn and passes its scope to populateRefundList, which adds one RefundBillConfirmItem
 * per bill.
 */
package com.fensaren.module_order_list.detail.ui.view.dialogView.refund_bill

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

/**
 * Implementing the composable function type lets an instance be passed or called directly wherever
 * composable content is expected.
 */
class RefundBillConfirmColumn(
    val state: LazyListState,
    val model: OrderOperationViewModel,
    val canCashRefund: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        renderColumn()
    }

    @Composable
    private fun renderColumn() {
        LazyColumn(
            state = state,
            contentPadding = PaddingValues(
                start = 20.dp,
                end = 20.dp,
                bottom = 20.dp
            ),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            modifier = Modifier.fillMaxSize(),
        ) {
            populateRefundList(model, canCashRefund, this)
        }
    }

    companion object {
        private fun populateRefundList(
            model: OrderOperationViewModel,
            canCashRefund: Boolean,
            lazyColumn: LazyListScope,
        ) {
            // An empty list adds no items, leaving only an empty padded column.
            val list = model.billRefundList

            // Every item gets the same canCashRefund flag.
            lazyColumn.items(list) { item ->
                RefundBillConfirmItem(item, canCashRefund)
            }
        }
    }
}
