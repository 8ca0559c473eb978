package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel
import vk.c0_2

private class SuccessItemContent(private val items: List<OrderDetailBillModel>) {
    @Composable
    fun renderItem(scope: LazyItemScope) {
        // The bill rendered comes from c0_2.m0 over the whole list, not from an index.
        c0_2.m0(items).let { bill ->
            renderSingleBill(bill)
        }
    }
}
