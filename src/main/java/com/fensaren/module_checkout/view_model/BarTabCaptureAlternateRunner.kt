/*
 * Passes the checkout result's order-close flag, record id and reward points, along with the
 * context, to startTabOrderCapture with showSuccessDialog set to false. It suspends until that
 * call returns.
 */
package com.fensaren.module_checkout.view_model

import android.content.Context

import com.fensaren.data.checkout.model.BillCheckoutResultModel

suspend fun BillViewModel.barTabCaptureAlternate(
    billCheckoutResultModel: BillCheckoutResultModel,
    activity: Context,
) {
    startTabOrderCapture(
        billCheckoutResultModel.isOrderClose,
        checkoutRecordId = billCheckoutResultModel.checkoutRecordId,
        reward_points = billCheckoutResultModel.reward_points,
        context = activity,
        showSuccessDialog = false
    )
}
