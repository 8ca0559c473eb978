/*
 * Voids a bar tab's pre-authorisations through updatePaymentStatus. While the request runs, a
 * loading message is shown through loadingMessage and onStatus, and the outcome is reported
 * through onSuccess or a localised onError text.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_checkout.R
import app.utils.ResourceHelper

internal class BillViewModelVoidPreAuth(
    private val bar_tab_pre_auth_payments: List<*>?,
    private val onSuccess: () -> Unit,
    private val viewModel: BillViewModel,
    private val onStatus: ((String) -> Unit)?,
    private val orderId: String,
    private val onError: (String) -> Unit
) {
    suspend fun run() {
        // Only an empty, non-null list skips the request; a null list still sends the void.
        if (bar_tab_pre_auth_payments?.isEmpty() == true) {
            onSuccess()
            viewModel.loadingMessage.value = ""
            onStatus?.invoke(viewModel.loadingMessage.value)
            return
        }
        viewModel.loadingMessage.value = ResourceHelper.getString(R.string.common_loading)
        onStatus?.invoke(viewModel.loadingMessage.value)
        val result = viewModel.updatePaymentStatus(
            orderId = orderId,
            barTabPreAuthStatus = "void"
        )

        // Whether the call succeeds or fails, the loading message is cleared afterwards, and
        // onStatus receives the empty string.
        if (result.isSuccess)
            onSuccess()
        result.exceptionOrNull()?.let {
            onError(ResourceHelper.getString(R.string.bar_tab_update_pre_auth_status_fail))

        }
        viewModel.loadingMessage.value = ""
        onStatus?.invoke(viewModel.loadingMessage.value)
    }
}
