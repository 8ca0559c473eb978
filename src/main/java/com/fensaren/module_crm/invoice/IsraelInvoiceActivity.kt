/*
 * Hosts the invoice screen. It draws edge to edge, composes the body renderer, then reads the
 * invoice request from the launching intent and passes it to the view model, unless the retained
 * view model already holds one (after a rotation). The renderer reads
 * view model state while composing, so composition can begin before beginInvoice runs.
 */
package com.fensaren.module_crm.invoice

import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.core.view.WindowCompat
import com.google.accompanist.insets.ProvideWindowInsets
import com.fensaren.data.crm.model.InvoiceRequestModel
import com.fensaren.module_common.ui.base.BaseActivity
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class IsraelInvoiceActivity : Hilt_IsraelInvoiceActivity() {

    val viewModel: IsraelInvoiceViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets content draw behind the system bars, and ProvideWindowInsets supplies the inset
        // values to composables.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setExitAnimClose()

        setContent {
            ProvideWindowInsets {
                IsraelInvoiceBodyContent(this).renderContent()
            }
        }

        if (viewModel.invoiceRequest == null) {
            loadInvoiceRequest()
        }
    }

    private fun loadInvoiceRequest() {
        // Android 13 and up uses the typed lookup. Older versions use the deprecated call with a
        // safe cast, so a missing or differently typed extra becomes null, which beginInvoice
        // receives unchanged.
        val request = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent?.getSerializableExtra(
                "invoice_request",
                InvoiceRequestModel::class.java,
            )
        } else {
            @Suppress("DEPRECATION")
            intent?.getSerializableExtra("invoice_request") as? InvoiceRequestModel
        }
        viewModel.beginInvoice(request)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }
}
