/*
 * Renders the bill at a lazy list index with renderMultipleBill, numbering bills from one, so
 * index 0 is passed as 1.
 */
package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel

private class ItemContentRenderer(private val items: List<OrderDetailBillModel>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val bill = items[index]
        renderMultipleBill(index + 1, bill)
    }
}
