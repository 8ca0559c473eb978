/*
 * Builds a no-argument callback that, each time it is invoked, launches barTabCaptureAlternate in
 * the view model's scope with the given checkout result and context.
 */
package com.fensaren.module_checkout.view_model

import android.content.Context

import androidx.lifecycle.viewModelScope

import com.fensaren.data.checkout.model.BillCheckoutResultModel

import kotlinx.coroutines.launch

fun BillViewModel.barTabPreAuthAlternateLauncher(
    billCheckoutResultModel: BillCheckoutResultModel,
    activity: Context,
): () -> Unit = {
    viewModelScope.launch {
        barTabCaptureAlternate(
            billCheckoutResultModel,
            activity
        )
    }
}
