/*
 * Suspending call that refreshes the bill's checkout record as a webhook, using the invoice
 * request's record id, or null without a request.
 */
package app.billinfo

import com.fensaren.module_checkout.view_model.BillViewModel

internal class InvoiceRecordRefreshAction(
    private val model: BillViewModel,
) {
    suspend operator fun invoke() {
        model.refreshCheckoutRecord(model.invoiceRequestModel?.checkout_record_id,isWebhook = true)
    }
}
