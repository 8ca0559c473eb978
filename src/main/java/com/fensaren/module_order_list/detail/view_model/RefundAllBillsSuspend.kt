package com.fensaren.module_order_list.detail.view_model

import android.content.Context
import com.fensaren.data.order.model.detail_v2.BillTransactionRefundModel
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun List<BillTransactionRefundModel>.RefundAllBillsSuspend(
    model: OrderOperationViewModel,
    context: Context
) : List<BillTransactionRefundModel>? {
    // An empty list returns an empty list, not null. Results keep the input order, one per bill.
    return try {
        coroutineScope {
            // Each refund is awaited before the next one starts; any failure yields null.
            map { async { it.RefundBillSuspend(model, context) }.await() }
        }
    } catch (e : Exception) {
        null
    }
}
