/*
 * Splits a checkout result into bill-closed, fully-paid and record id, then passes these along
 * with the whole result to onCheckoutFinished.
 */
package com.fensaren.module_checkout.view_model

import android.content.Context
import com.fensaren.data.checkout.model.BillCheckoutResultModel
import com.fensaren.data.checkout.model.isFullyPaid

suspend fun BillViewModel.handleCheckoutClose(
    checkoutResult: BillCheckoutResultModel,
    context: Context,
    flag: Boolean?,
) {
    val billClose = checkoutResult.isBillClose
    val fullyPaid = checkoutResult.isFullyPaid()
    val checkoutRecordId = checkoutResult.checkoutRecordId
    // The fourth argument is always false on this path. flag passes through unchanged, null
    // included.
    onCheckoutFinished(
        fullyPaid,
        billClose,
        context,
        false,
        checkoutRecordId,
        checkoutResult,
        flag
    )
}
