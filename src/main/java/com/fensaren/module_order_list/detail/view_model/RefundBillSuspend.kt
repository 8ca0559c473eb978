package com.fensaren.module_order_list.detail.view_model

import android.content.Context
import com.fensaren.data.order.model.detail_v2.BillTransactionRefundModel

suspend fun BillTransactionRefundModel.RefundBillSuspend(
    model: OrderOperationViewModel,
    context: Context
) : BillTransactionRefundModel {

    // Only an exact "ady" match goes to cancelAdyenTransactionOf. Every other value, null included, is
    // voided through voidPaxTransactionOf.
    return if (this.enum == "ady") {
        // A null paymentId is sent as an empty string. The receiver stays unchanged, and a copy is
        // returned.
        copy(
            result = model.cancelAdyenTransactionOf(
                paymentId = paymentId.let { it ?: "" }
            )
        )
    } else {
        copy(
            result = model.voidPaxTransactionOf(
                context = context,
                model = this
            )
        )
    }
}
