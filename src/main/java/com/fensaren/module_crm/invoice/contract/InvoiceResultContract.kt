/*
 * Launches an invoice screen for an InvoiceRequestModel and reads back an InvoiceResultModel.
 * Requests whose platform is "green_invoice" open IsraelInvoiceActivity, and all others open
 * InvoiceActivity. Both receive the request under the "invoice_request" extra.
 */
package com.fensaren.module_crm.invoice.contract

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.activity.result.contract.ActivityResultContract
import com.fensaren.data.crm.model.InvoiceRequestModel
import com.fensaren.data.crm.model.InvoiceResultModel
import com.fensaren.module_crm.invoice.InvoiceActivity
import com.fensaren.module_crm.invoice.IsraelInvoiceActivity

class InvoiceResultContract : ActivityResultContract<InvoiceRequestModel, InvoiceResultModel?>() {
    override fun createIntent(context: Context, input: InvoiceRequestModel): Intent {
        if (input.platform == "green_invoice") {
            return Intent(context, IsraelInvoiceActivity::class.java)
                .putExtra("invoice_request", input)
        }

        return Intent(context, InvoiceActivity::class.java)
            .putExtra("invoice_request", input)
    }

    /**
     * The result code is ignored, and a missing intent or extra gives null. From API 33 the typed
     * getSerializableExtra is used; older versions use the untyped call with a safe cast.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): InvoiceResultModel? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent?.getSerializableExtra("invoice_result", InvoiceResultModel::class.java)
        } else {
            intent?.getSerializableExtra("invoice_result") as? InvoiceResultModel
        }
    }
}
