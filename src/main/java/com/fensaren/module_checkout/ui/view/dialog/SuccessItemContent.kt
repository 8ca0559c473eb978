package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel

private class SuccessItemContent(private val items: List<OrderDetailBillModel>) {
    @Composable
    fun renderItem(scope: LazyItemScope) {
        // The bill rendered comes from first() over the whole list, not from an index.
        items.first().let { bill ->
            renderSingleBill(bill)
        }
    }
}
