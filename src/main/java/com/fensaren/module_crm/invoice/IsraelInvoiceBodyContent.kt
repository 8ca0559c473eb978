/*
 * Chooses what the invoice screen shows from view model state and turns every user action into
 * finishing the activity. Loading and error take priority. Next, a request that is already under
 * review, invoiced or voided gets a one-button notice. A set invoice type then shows the result
 * and detail views, and anything else shows the empty view. Only the result view's confirm path
 * returns RESULT_OK with a success model.
 */
package com.fensaren.module_crm.invoice

import android.app.Activity
import android.content.Intent
import androidx.compose.runtime.Composable
import app.utils.ResourceHelper
import com.fensaren.data.crm.model.InvoiceResultModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.ActionDialog
import com.fensaren.module_common.ui.view.ButtonArrangement
import com.fensaren.module_common.ui.view.LoadingIndicator2
import com.fensaren.module_crm.R
import app.invoice.DialogEditIsraelInvoiceCustomer
import app.invoice.DialogInvoiceError
import app.invoice.ErrorView
import app.invoice.selectInvoiceTypeDialog

internal class IsraelInvoiceBodyContent(
    private val activity: IsraelInvoiceActivity,
) {

    @Composable
    fun renderContent() {
        // Only Loading and Error return early, and every other load state falls through to the
        // status checks below.
        when (activity.viewModel.loadState.value) {
            LoadState.Loading -> {
                LoadingIndicator2()
                return
            }

            LoadState.Error -> {
                // Both retry and message-center close the screen, and nothing here reloads the
                // request.
                ErrorView(
                    onBack = { finishFromErrorRetry(activity) },
                    onAction = { finishFromEmptyState(activity) },
                )
                return
            }

            else -> Unit
        }

        val invoiceRequest = activity.viewModel.invoiceRequest
        // Requests already being processed or closed only show a notice
        val warningMessage = when (invoiceRequest?.status) {
            "under_review" ->
                ResourceHelper.getString(R.string.e_invoice_being_applied)
            "invoiced" ->
                ResourceHelper.getString(R.string.e_invoice_has_been_issued)
            "voided" ->
                ResourceHelper.getString(R.string.e_invoice_has_been_rejected)
            else -> ""
        }

        if (warningMessage.isNotEmpty()) {
            ActionDialog(
                navigationIcon = true,
                title = ResourceHelper.getString(R.string.print_tips),
                content = warningMessage,
                singleText = ResourceHelper.getString(R.string.common_get_it),
                showVertical = ButtonArrangement.Single,
                singleAction = { finishFromPrintTips(activity) },
                dismissAction = { finishFromDetailDismiss(activity) },
            )
            return
        }

        // Composes the result and detail views in the same pass. The result view's first callback
        // dismisses the screen, and its second returns success.
        if (activity.viewModel.invoiceType.value != null) {
            DialogEditIsraelInvoiceCustomer(
                { finishFromDetailDismiss(activity) },
                { finishWithResult(activity) },
            )
            DialogInvoiceError(invoiceErrorTips = activity.viewModel.errorTip)
            return
        }

        selectInvoiceTypeDialog(onDismissClick = { finishFromGetItAction(activity) })
    }

    /**
     * Every finishFrom helper ends here without calling setResult, so the caller receives the
     * platform default, RESULT_CANCELED.
     */
    private fun finishActivity(activity: IsraelInvoiceActivity) {
        activity.finish()
    }

    /**
     * The result is set before finish so the launching activity receives it under the
     * "invoice_result" key.
     */
    private fun finishWithResult(activity: IsraelInvoiceActivity) {
        activity.setResult(
            Activity.RESULT_OK,
            Intent().putExtra(
                "invoice_result",
                InvoiceResultModel(isSuccess = true),
            ),
        )
        activity.finish()
    }

    private fun finishFromEmptyState(activity: IsraelInvoiceActivity) {
        finishActivity(activity)
    }

    private fun finishFromErrorRetry(activity: IsraelInvoiceActivity) {
        finishActivity(activity)
    }

    private fun finishFromPrintTips(activity: IsraelInvoiceActivity) {
        finishActivity(activity)
    }

    private fun finishFromGetItAction(activity: IsraelInvoiceActivity) {
        finishActivity(activity)
    }

    private fun finishFromDetailDismiss(activity: IsraelInvoiceActivity) {
        finishActivity(activity)
    }
}
